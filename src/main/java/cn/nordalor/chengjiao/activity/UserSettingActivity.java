/*
 * Shows the signed-in user's account screen. onCreate loads the local Myinfo row for the stored
 * user id, then either shows the login name or offers to set one, and draws the saved avatar. Taps
 * open the shared register/password screen, a camera or gallery pick, or a logout confirmation. A
 * picked image returns through onActivityResult to bindImageView, which uploads its URL and, on
 * success, redraws the avatar and saves the updated row. A broadcast with the USERSETTING_FINISH
 * action closes the screen; its receiver is registered in onCreate and removed in onDestroy.
 */
package cn.nordalor.chengjiao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.view.SbdAlertDialog;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.CameraUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UserSettingActivity extends BaseActivty implements View.OnClickListener {
    // 意图过滤器标识
    public static final String USERSETTING_FINISH = "UserSettingActivity.IntentFilter.Finish";

    private ImageView userSettingPortraitIv;
    private TextView usersettingAccountTv; //账户
    private Button userSettingaAccountSetButton; //账户
    private Button userSettingChangepasswordBt; //修改密码
    private RelativeLayout usersetting_changepassword;
    private RelativeLayout usersetting_id;
    private Button userSettingToLogoutBt;
    private DbManager db;
    /**
     * Local profile row for the current user, or null when no row matches or the query throws; the
     * register launch and the avatar upload both check it for null before use.
     */
    private Myinfo myinfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_user_setting);
        initTopBarForLeft("账号资料");
        // init must run before the query below, because it assigns db and every view that the
        // query's branches touch.
        init();
        //读取本地用户信息
        try {
            // Matches the id stored under userId; with no stored id the empty string is matched,
            // and findFirst gives null when no row matches.
            myinfo = db.selector(Myinfo.class).where("id", "=", sp.getString("userId", "")).findFirst();
            if (myinfo != null) {
                // An account without a login name has no password to change, so the
                // change-password row is hidden and the set-account button is shown instead.
                if (TextUtils.isEmpty(myinfo.getLogin_name())) {
                     usersettingAccountTv.setVisibility(View.GONE);
                    userSettingaAccountSetButton.setVisibility(View.VISIBLE);
                    usersetting_changepassword .setVisibility(View.GONE);
               }else{
                    usersettingAccountTv.setText(myinfo.getLogin_name());

                } if (myinfo.getHeaderImg() != null) {
                    // Runs in both branches above, since this check sits after the if/else; the
                    // avatar is drawn with the application's circle image options.
                    x.image().bind(userSettingPortraitIv, myinfo.getHeaderImg(), CjApplication.imageOptionsCircle);
                }


             }
        } catch (DbException e) {
            e.printStackTrace();
        }
        //注册意图过滤器标识广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(USERSETTING_FINISH);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(mFinishReceiver, filter);
    }


    /**
     * 初始化控件
     */
    private void init() {
        db = x.getDb(CjApplication.daoConfig);

        userSettingPortraitIv = (ImageView) super.findViewById(R.id.iv_userSetting_portrait);
        usersettingAccountTv = (TextView) super.findViewById(R.id.tv_usersetting_account);
       userSettingaAccountSetButton= (Button)findViewById(R.id.bt_userSetting_account_set);
        userSettingChangepasswordBt = (Button) super.findViewById(R.id.bt_userSetting_changepassword);
        userSettingToLogoutBt = (Button) super.findViewById(R.id.bt_userSetting_toLogout);
        usersetting_id = (RelativeLayout) super.findViewById(R.id.rl_usersetting_id);
 //        修改密码
        usersetting_changepassword = ( RelativeLayout) super.findViewById(R.id.rl_usersetting_changepassword);

        userSettingPortraitIv.setOnClickListener(this);
        userSettingChangepasswordBt.setOnClickListener(this);
        userSettingToLogoutBt.setOnClickListener(this);
        // Opens the register screen in set mode (false), while the change-password button passes
        // true through onClick.
        userSettingaAccountSetButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置账号密码
                startRegisterAndModifyPasswordActivity(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
    }

    // 收到广播后关闭页面
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    // 注册页和修改密码共用
    private void startRegisterAndModifyPasswordActivity(boolean isModifyPwd) {
        // One screen serves both flows, and only the titleName extra tells it which: true gives
        // 修改密码, false gives 设置账号密码.
        Intent intent = new Intent(this, RegisterActivity.class);
        if (isModifyPwd) {
            intent.putExtra("titleName", "修改密码");
        } else {
            intent.putExtra("titleName", "设置账号密码");
        }
         // Without a stored profile the phone is not known, and the user types it.
         intent.putExtra("usertel", myinfo == null ? null : myinfo.getLogin_name());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_userSetting_portrait:
                // Starts a camera or gallery pick; the chosen image comes back through
                // onActivityResult with a CameraUtils request code.
                Utils.getCameraPick(this);
                break;
            case R.id.bt_userSetting_changepassword://修改密码
                startRegisterAndModifyPasswordActivity(true);//true为修改密码  ，false为设置密码
                break;
            case R.id.bt_userSetting_toLogout://退出登录
                // Logout happens only after confirmation; the negative button's listener does
                // nothing.
                SbdAlertDialog mSbdAlertDialog = new SbdAlertDialog(this)
                        .builder()
                        .setTitle("提示")
                        .setMsg("真的要退出吗？")
                        .setPositiveButton("果断离开！", new View.OnClickListener() {
                            public void onClick(View v) {
                                Utils.toLogout();
                                UserSettingActivity.this.finish();
                            }
                        })
                        .setNegativeButton("再留一会儿", new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        });
                mSbdAlertDialog.show();
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with a camera or gallery code are handled; a cancelled pick
        // reaches only super.
        if (requestCode == CameraUtils.REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {//相机
            String url = CameraUtils.dealCameraData(data);
            bindImageView(url);
        } else if (requestCode == CameraUtils.REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {//相册
            String url = CameraUtils.dealGalleryData(data);
            bindImageView(url);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindImageView(final String url) {
        // A null URL or no network makes the whole upload a silent no-op.
        if (url != null && Utils.hasNetwork(getApplicationContext())) {
            // A null token means no signed-in user, so the login screen opens instead of an
            // upload.
            final TokenVo token = Utils.getTokenVo(getApplicationContext());
            if (token != null) {
                HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("headerImg", url);

                // myinfo takes the new URL before the request is sent. The database row is written
                // only when the server answers errCode 0, and only if there is one.
                if (myinfo != null) {
                    myinfo.setHeaderImg(url);
                }
                // Sends the new URL under the headerImg key, with the token and user id as
                // headers.
                GetWebUtils.saveUserIsShop(dataMap, headers, new GetWebUtils.isLoadDataListener() {
                    @Override
                    public void loadComplete(int errCode, Object data) {
                        // Only errCode 0 redraws the avatar and shows the toast; any other code
                        // leaves the old image on screen.
                        if (errCode == 0){
                            x.image().bind(userSettingPortraitIv, url, CjApplication.imageOptionsCircle);
                            toast("上传成功");
                            try {
                                if (myinfo != null) {
                                    db.saveOrUpdate(myinfo);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } else {
                Utils.toLogin(this);
            }
        }
    }
}

/*
 * Serves one form (phone, verification code and password) for three server actions, chosen by the
 * "titleName" extra. "用户注册" registers and then logs in. "设置账号密码" binds the phone to the logged-in
 * account after a confirm dialog. Any other title changes the password. The code button asks
 * GetWebUtils to send a code and starts a 60-second lockout. The submit button runs a chain of
 * local checks that shows at most one new error per tap and then calls the chosen endpoint, which
 * keeps submit disabled until its callback answers and puts any failure message on the phone
 * field.
 */
package cn.nordalor.chengjiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.view.SbdAlertDialog;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;
import cn.nordalor.util.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class RegisterActivity extends BaseActivty implements View.OnClickListener{

    private Button toRegUser;
    private Button toGetRegCodeBtn;
    private Handler handler;
    private TextInputLayout regTel;
    private TextInputLayout  regCode;
    private TextInputLayout  regPaw;
    private EditText regTelEdt;
    private EditText regCodeEdt;
    private EditText regPawEdt;
    /**
     * The fields in the order that the final pass searches for a leftover error before anything is
     * sent.
     */
    private TextInputLayout[] tils;
    /**
     * Stays "" unless the extra is non-empty. It is the top bar title, the submit button's label
     * and the mode switch in onClick, so an empty title leads to the password-change branch.
     */
    private String titleName="";
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Broadcast action sent after a successful bind, or after a password change from a title
     * containing "修改密码".
     */
    public static final String USERSETTING_FINISH="UserSettingActivity.IntentFilter.Finish";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("titleName"))) {
            titleName = getIntent().getStringExtra("titleName");
        }
        initTopBarForLeft(titleName);
        init();
    }

    private void init() {
        handler=new Handler();

        regTel=(TextInputLayout) super.findViewById(R.id.til_registerTel);
        regCode=(TextInputLayout) super.findViewById(R.id.til_registerCheckcode);
        regPaw=(TextInputLayout) super.findViewById(R.id.til_registerPassword);
        tils=new TextInputLayout[]{regTel,regCode,regPaw};
        toGetRegCodeBtn=(Button) super.findViewById(R.id.bt_registerGetCheckCode);
        toRegUser=(Button) super.findViewById(R.id.bt_toRegisterUser);
        toRegUser.setText(titleName);

        regTelEdt=regTel.getEditText();
        // When the caller passes a phone under "usertel", it is filled in and locked, so codes and
        // requests always use that number.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("usertel"))) {
            regTelEdt.setText(getIntent().getStringExtra("usertel"));
            regTelEdt.setEnabled(false);
        }
        regCodeEdt=regCode.getEditText();

        regPawEdt=regPaw.getEditText();

        toGetRegCodeBtn.setOnClickListener(this);
        toRegUser.setOnClickListener(this);

        regTelEdt.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit to the phone clears its error at once, before the new text is in place.
                regTel.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }});
        regCodeEdt.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                regCode.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }});
        regPawEdt.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                regPaw.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing in the password enables submit again, even while a request has it
                // disabled.
                toRegUser.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_registerGetCheckCode:
                // These are the same first phone checks as on submit, so no code is requested for
                // an empty or malformed number.
                if (TextUtils.isEmpty(regTelEdt.getText().toString().trim())) {
                    regTel.setError("手机号为空");
                    regTel.setErrorEnabled(true);
                } else if(!ValidateUtils.validateTel(regTelEdt.getText().toString().trim())){
                    regTel.setErrorEnabled(false);
                    regTel.setError("手机号不合法");
                    regTel.setErrorEnabled(true);
                }else{
                    regTel.setErrorEnabled(false);
                    GetWebUtils.getCaptcha(regTelEdt.getText().toString(), new GetWebUtils.isLoadDataListener() {
                        @Override
                        public void loadComplete(int errCode, Object respondCode) {
                            // The code goes to the phone only; the server checks it when the form is sent.
                            if(errCode!=0){
                                toast((String) respondCode);
                            }
                        }
                    });


                    // The lockout starts once the local checks pass, whether or not the code
                    // request succeeds: 60000 ms in 1000 ms ticks.
                    countDownTimer = new CountDownTimer(60000,1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates, so with 59,400 ms left the button reads
                            // 59秒后再试.
                            toGetRegCodeBtn.setText(millisUntilFinished/1000+"秒后再试");
                            toGetRegCodeBtn.setEnabled(false);

                        }
                        @Override
                        public void onFinish() {
                            // The label and the enabled state come back only here, when the
                            // countdown ends on its own.
                            toGetRegCodeBtn.setText("获取验证码");
                            toGetRegCodeBtn.setEnabled(true);
                        }
                    }.start();
                }
                break;
            case R.id.bt_toRegisterUser:
                // The server's answer to the last try was shown on the phone field; the checks
                // below set that field's error again where it still applies.
                regTel.setErrorEnabled(false);
                // Checks run in a fixed order and stop at the first failure: the three empty
                // checks in form order, then phone format, code length, password length and
                // password content. For example, if the phone passes validateTel, code 12345 (5
                // characters) stops at the code length check before the password is looked at.
                if (TextUtils.isEmpty(regTelEdt.getText().toString().trim())) {
                    regTel.setError("手机号为空");
                    regTel.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(regCodeEdt.getText().toString().trim())) {
                    // Each branch turns off the error of one field checked before it. Errors on
                    // other fields stay up until those fields are edited, and the final pass below
                    // catches them.
                    regTel.setErrorEnabled(false);
                    regCode.setError("验证码为空");
                    regCode.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(regPawEdt.getText().toString().trim())) {
                    regCode.setErrorEnabled(false);
                    regPaw.setError("密码项为空");
                    regPaw.setErrorEnabled(true);
                }else if (!ValidateUtils.validateTel(regTelEdt.getText().toString().trim())) {
                    regPaw.setErrorEnabled(false);
                    regTel.setError("手机号不合法");
                    regTel.setErrorEnabled(true);
                }  else if (regCodeEdt.getText().toString().trim().length() != 6) {
                    regTel.setErrorEnabled(false);
                    regCode.setError("验证码长度不合法");
                    regCode.setErrorEnabled(true);
                } else if (regPawEdt.getText().toString().trim().length() < 6||regPawEdt.getText().toString().trim().length() > 18) {
                    regCode.setErrorEnabled(false);
                    regPaw.setError("密码长度不合法");
                    regPaw.setErrorEnabled(true);
                } else if(!ValidateUtils.validatePaw(regPawEdt.getText().toString().trim())){
                    regPaw.setErrorEnabled(false);
                    regPaw.setError("不能为纯数字或纯字母");
                    regPaw.setErrorEnabled(true);
                } else {
                    // Even when every check passes, the code or password field can still show an
                    // error from an earlier tap. The first such field in tils order is toasted,
                    // and nothing is sent.
                    int i = 0;
                    for (; i < tils.length; i++) {
                        if (tils[i].isErrorEnabled()) {
                            // getError is set here, because every error this class enables is
                            // preceded by a setError.
                            toast(tils[i].getError().toString());
                            break;
                        }
                    }
                    // i reaches tils.length only when the loop found no field with an error.
                    if (i == tils.length) {
                        final String tel = regTelEdt.getText().toString();
                        final String code = regCodeEdt.getText().toString();
                        final String paw=regPawEdt.getText().toString();
                        // The title must match exactly to pick a mode, so any other text,
                        // including the empty default, falls through to the password change.
                        if(titleName.equals("用户注册")){
                            Map<String, String> datamap = new HashMap<>();
                            datamap.put("phoneNum", tel);
                            datamap.put("password", paw);
                            // Registration sends the password twice, as both password and
                            // verifyPassword.
                            datamap.put("verifyPassword", paw);
                            datamap.put("num", code);
                            // Stays disabled until the callback answers, so a second tap cannot
                            // register twice. It is enabled again on failure or in the login
                            // callback.
                            toRegUser.setEnabled(false);
                            GetWebUtils.registerUser(datamap, new GetWebUtils.isLoadDataListener() {
                                @Override
                                public void loadComplete(int errCode, Object respondCode) {
                                    if (errCode == 0) {
                                        // The success payload goes to Utils.login, and the form is
                                        // cleared and the screen closed only after its callback
                                        // runs.
                                        Utils.login(RegisterActivity.this, (String) respondCode, new Handler.Callback() {
                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                regTelEdt.getText().clear();
                                                regPawEdt.getText().clear();
                                                regCodeEdt.getText().clear();
                                                toRegUser.setEnabled(true);
                                                toast("注册成功！");
                                                // Sends the "LoginActivity.IntentFilter.Finish"
                                                // broadcast through the application context before
                                                // finishing, so any receiver for that action can
                                                // close too.
                                                getApplicationContext().sendBroadcast(new Intent("LoginActivity.IntentFilter.Finish"));
                                                finish();
                                                return false;
                                            }
                                        });

                                    } else {
                                        // The server's message goes on the phone field and into a
                                        // toast; the next submit clears that field's error first.
                                        regTel.setError((String) respondCode);
                                        toast((String) respondCode);
                                        toRegUser.setEnabled(true);
                                    }
                                }
                            });
                        }else if(titleName.equals("设置账号密码")){
                            //绑定手机号
                            SbdAlertDialog dialog = new SbdAlertDialog(this).builder().setTitle("提示").
                            setMsg("手机号绑定后就不能再次修改,并会替换掉原账号密码,是否确认绑定？")
                                    .setNegativeButton("不绑了", new View.OnClickListener() {
                                        // Declining sends nothing and leaves the form as it is.
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).setPositiveButton("确认绑定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The token is read when the user confirms, not when
                                            // the form was checked.
                                            final TokenVo token = Utils.getTokenVo(RegisterActivity.this);
                                            if (token != null) {
                                                Map<String, String> datamap = new HashMap<>();
                                                datamap.put("phoneNum", tel);
                                                datamap.put("password", paw);
                                                datamap.put("num", code);
                                                toRegUser.setEnabled(false);
                                                HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
                                                GetWebUtils.bindPhoneForWxUser(header, datamap, new GetWebUtils.isLoadDataListener() {
                                                    @Override
                                                    public void loadComplete(int errCode, Object data) {
                                                        if (errCode == 0) {
                                                            // The bind answers with a user id that replaces the
                                                            // one in the token. The token is saved through sp's
                                                            // editor before the mine data is reloaded with it.
                                                            token.setUserId((String) data);
                                                            token.saveTo(sp.edit());
                                                            Utils.initMineData(x.app(),token, new Handler.Callback() {
                                                                @Override
                                                                public boolean handleMessage(Message msg) {
                                                                    regTelEdt.getText().clear();
                                                                    regPawEdt.getText().clear();
                                                                    regCodeEdt.getText().clear();
                                                                    finish();
                                                                    getApplicationContext().sendBroadcast(new Intent(USERSETTING_FINISH));
                                                                    toast("绑定成功！");
                                                                    toRegUser.setEnabled(true);
                                                                    return false;
                                                                }
                                                            });
                                                        } else {
                                                            regTel.setError((String) data);
                                                            toast((String) data);
                                                            toRegUser.setEnabled(true);
                                                        }
                                                    }
                                                });
                                            } else {

                                                // Without a token the bind cannot be sent, so the
                                                // login flow opens instead.
                                                Utils.toLogin(RegisterActivity.this);
                                            }
                                        }
                                    });
                            dialog.show();
                        }
                        else{
                            //修改密码
                            Map<String, String> datamap = new HashMap<>();
                            datamap.put("phoneNum", tel);
                            datamap.put("password", paw);
                            datamap.put("num", code);
                            toRegUser.setEnabled(false);
                            GetWebUtils.changePassword(datamap, new GetWebUtils.isLoadDataListener() {
                                @Override
                                public void loadComplete(int errCode, Object respondCode) {
                                    if (errCode == 0) {
                                        toast( "修改成功！");
                                        // From a title containing "修改密码", the USERSETTING_FINISH
                                        // broadcast goes out. Otherwise, the phone number is
                                        // handed back to the caller as "phoneNum" with RESULT_OK.
                                        if(titleName.contains("修改密码")){
                                            getApplicationContext().sendBroadcast(new Intent(USERSETTING_FINISH));
                                        }else{
                                            Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
                                            intent.putExtra("phoneNum",tel);
                                            RegisterActivity.this.setResult(RESULT_OK,intent);
                                        }
                                        finish();
                                        toRegUser.setEnabled(true);
                                    } else {
                                        regTel.setError((String) respondCode);
                                        toast((String) respondCode);
                                        toRegUser.setEnabled(true);
                                    }
                                }
                            });
                        }

                    }
                }
                break;
            default:
                break;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would go on updating this closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            // When Utils.doubleClick returns true for a press, the down event is swallowed here
            // before any view sees it, so no button reacts to that touch.
            if(Utils.doubleClick(this)){
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

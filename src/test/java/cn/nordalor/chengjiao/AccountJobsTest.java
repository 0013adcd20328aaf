/*
 * Robolectric tests of the account flows: push binding, login, registration, password recovery and
 * change, WeChat binding, portrait upload, logout and token expiry. Each flow is driven through
 * the real activities and checked against both local state (saved token, Myinfo and Favorites
 * rows) and the test server's user records. Replies arrive on background threads and reach the UI
 * through the main looper, so the tests poll for toasts and conditions instead of asserting right
 * after a click. The server object and the helpers for clicking, typing, waiting and logging in
 * are inherited from JobTestBase.
 */
package cn.nordalor.chengjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.DbManager;
import org.xutils.x;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.RegisterActivity;
import cn.nordalor.chengjiao.activity.UserSettingActivity;
import cn.nordalor.chengjiao.bean.Favorites;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.chengjiao.wxapi.WXEntryActivity;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;

public class AccountJobsTest extends JobTestBase {

    /**
     * An 11-digit number that fits the phone pattern and that the server does not know at the
     * start of a test. The register and bind tests create an account with it.
     */
    private static final String NEW_PHONE = "13900000009";
    /**
     * The toast LoginActivity shows when no push channel id was stored before login.
     */
    private static final String PUSH_WARNING = "您当前的手机设置无法接收推送消息！";

    private DbManager db() {
        return x.getDb(CjApplication.daoConfig);
    }

    /**
     * Returns the first Myinfo row; it is null once logout has emptied the table.
     */
    private Myinfo myinfo() throws Exception {
        return db().findFirst(Myinfo.class);
    }

    /**
     * RegisterActivity shows validation and server refusals as errors on its TextInputLayouts, so
     * they are read here as text, or null when no error is set.
     */
    private String fieldError(Activity a, int id) {
        CharSequence error = ((TextInputLayout) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static EditText field(Activity a, int til) {
        return ((TextInputLayout) a.findViewById(til)).getEditText();
    }

    private static void fill(Activity a, int til, String text) {
        field(a, til).setText(text);
    }

    /** Fetches a captcha on the register screen as a user does and returns the code sent to the phone. */
    private String getCode(RegisterActivity reg, String phone) {
        fill(reg, R.id.til_registerTel, phone);
        click(reg, R.id.bt_registerGetCheckCode);
        // The server records a code for each phone. Polling waits for the background request to
        // reach it before the code is read back.
        waitFor(() -> server.captchaFor(phone) != null);
        settle();
        // the app is not told the code: only the server checks it
        assertNull(sp().getString("captcha", null));
        return server.captchaFor(phone);
    }

    private void submit(RegisterActivity reg, String code, String password) {
        fill(reg, R.id.til_registerCheckcode, code);
        fill(reg, R.id.til_registerPassword, password);
        click(reg, R.id.bt_toRegisterUser);
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /**
     * Asks the server directly, outside the app, whether a token is still accepted: errCode 0 in
     * the myinfo reply means it is live. userId 1 is the id the tests see for BUYER after login.
     */
    private static boolean tokenLive(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.shopapp.example/api/v1/customer/auth/myinfo").openConnection();
        c.setRequestProperty("token", token);
        c.setRequestProperty("userId", "1");
        // try-with-resources closes the stream even when the JSON parse throws.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getIntValue("errCode") == 0;
        }
    }

    @Test
    public void logInStoresTokenUploadsPushChannelAndFetchesProfile() throws Exception {
        // Sends the push SDK's bind broadcast before login, so a channel id is already stored. The
        // login must then send it to the server, along with terminalType ANDROID.
        app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("content", "chan-7"));
        // Robolectric queues the broadcast on the main looper; idling delivers it to
        // PushMessageReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("chan-7", sp().getString("channelId", null));
        logIn(BUYER, BUYER_PASSWORD);
        assertEquals("登录成功！", toast());
        assertEquals("1", Utils.getTokenVo(app).getUserId());
        assertEquals("chan-7", server.user(1).getString("channelId"));
        assertEquals("ANDROID", server.user(1).getString("terminalType"));
        assertEquals(BUYER, myinfo().getLogin_name());
        // Login also fetches the profile and syncs this user's two server-side favorites into the
        // local table.
        assertEquals(2, db().selector(Favorites.class).count());
    }

    @Test
    public void logInChecksFieldsNetworkAndServerAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty account and empty password are refused locally, before any request, with an
        // immediate toast.
        click(login, R.id.bt_login_toSubmit);
        assertEquals("账号为空", toast());
        type(login, R.id.ed_login_account, BUYER);
        click(login, R.id.bt_login_toSubmit);
        assertEquals("密码为空", toast());
        type(login, R.id.ed_login_password, "wrong1");
        click(login, R.id.bt_login_toSubmit);
        // A wrong password reaches the server, and its refusal arrives asynchronously, hence the
        // wait.
        waitForToast("账号或密码错误");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network as disconnected, so the login button's connectivity check fails
        // before any request is sent.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        type(login, R.id.ed_login_password, BUYER_PASSWORD);
        click(login, R.id.bt_login_toSubmit);
        assertEquals("无网路链接,请检查网络", toast());
        settle();
        // After the offline attempt, the screen must stay open and no token may have been saved.
        assertFalse(login.isFinishing());
        assertNull(Utils.getTokenVo(app));
    }

    @Test
    public void logInWithoutPushChannelWarnsThatPushIsUnavailable() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_login_account, BUYER);
        type(login, R.id.ed_login_password, BUYER_PASSWORD);
        click(login, R.id.bt_login_toSubmit);
        // A 15-second limit on the manual loop makes a missing toast fail the test instead of
        // hanging it.
        long deadline = System.currentTimeMillis() + 15000;
        // one message at a time: the warning shows before the profile reply replaces it
        while (!PUSH_WARNING.equals(toast())) {
            assertTrue(System.currentTimeMillis() < deadline);
            assertFalse(login.isFinishing());
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                // Main-looper tasks run one at a time so the warning toast can be seen before a
                // later task replaces it; idling in one step would skip past it.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        waitFor(login::isFinishing);
        // Without a bind broadcast, the server never receives a channel id.
        assertNull(server.user(1).getString("channelId"));
    }

    @Test
    public void registerGetsCodeCountsDownAndLogsInClosingLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tx_login_toRegister);
        RegisterActivity reg = startedActivity(RegisterActivity.class);
        // RegisterActivity serves several modes, told apart here by the submit button's text.
        assertEquals("用户注册", text(reg, R.id.bt_toRegisterUser));
        String code = getCode(reg, NEW_PHONE);
        // After a code is sent, the get-code button counts down and stays disabled.
        assertTrue(text(reg, R.id.bt_registerGetCheckCode).endsWith("秒后再试"));
        assertFalse(reg.findViewById(R.id.bt_registerGetCheckCode).isEnabled());
        submit(reg, code, "abc123");
        waitFor(reg::isFinishing);
        assertEquals("注册成功！", toast());
        // A successful registration logs in and also closes the LoginActivity it was started from.
        waitFor(login::isFinishing);
        String userId = Utils.getTokenVo(app).getUserId();
        assertEquals(NEW_PHONE, server.user(Long.parseLong(userId)).getString("loginName"));
        assertEquals(NEW_PHONE, myinfo().getLogin_name());
        // Advancing the clock by 61 seconds ends the countdown and re-enables the button.
        idleFor(61000);
        assertEquals("获取验证码", text(reg, R.id.bt_registerGetCheckCode));
        assertTrue(reg.findViewById(R.id.bt_registerGetCheckCode).isEnabled());
    }

    @Test
    public void registerChecksEachFieldAndShowsServerRefusal() {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("titleName", "用户注册");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        click(reg, R.id.bt_registerGetCheckCode);
        // Phone, code and password are first checked for presence in that order. After that, the
        // phone's format, the code's length and the password's length and content are checked.
        // Each error lands on its own field.
        assertEquals("手机号为空", fieldError(reg, R.id.til_registerTel));
        fill(reg, R.id.til_registerTel, "12345");
        click(reg, R.id.bt_registerGetCheckCode);
        assertEquals("手机号不合法", fieldError(reg, R.id.til_registerTel));
        // With the phone emptied, submit reports the missing phone before any other field.
        fill(reg, R.id.til_registerTel, "");
        click(reg, R.id.bt_toRegisterUser);
        assertEquals("手机号为空", fieldError(reg, R.id.til_registerTel));
        fill(reg, R.id.til_registerTel, "12345");
        click(reg, R.id.bt_toRegisterUser);
        assertEquals("验证码为空", fieldError(reg, R.id.til_registerCheckcode));
        fill(reg, R.id.til_registerCheckcode, "123");
        click(reg, R.id.bt_toRegisterUser);
        assertEquals("密码项为空", fieldError(reg, R.id.til_registerPassword));
        fill(reg, R.id.til_registerPassword, "abc123");
        click(reg, R.id.bt_toRegisterUser);
        // Once every field is filled, the phone format is checked before the code length.
        assertEquals("手机号不合法", fieldError(reg, R.id.til_registerTel));
        String code = getCode(reg, BUYER);
        click(reg, R.id.bt_toRegisterUser);
        // The 3-digit code "123" is still in its field, so the code-length check now fails.
        assertEquals("验证码长度不合法", fieldError(reg, R.id.til_registerCheckcode));
        // Picks a six-digit code that cannot equal the real one, so only the server can refuse it.
        // Its refusal is shown on the phone field.
        submit(reg, code.equals("000000") ? "000001" : "000000", "abc123");
        waitForToast("验证码错误或已过期");
        assertEquals("验证码错误或已过期", fieldError(reg, R.id.til_registerTel));
        // After the refusal, the submit button is enabled again for another try.
        assertTrue(reg.findViewById(R.id.bt_toRegisterUser).isEnabled());
        // "ab12" is 4 characters, which is too short.
        submit(reg, code, "ab12");
        assertEquals("密码长度不合法", fieldError(reg, R.id.til_registerPassword));
        // Passwords that are long enough but use only one character class fail
        // ValidateUtils.validatePaw.
        for (String bad : new String[] {"12345678", "abcdefgh"}) {
            submit(reg, code, bad);
            assertEquals("不能为纯数字或纯字母", fieldError(reg, R.id.til_registerPassword));
        }
        submit(reg, code, "abc123");
        // BUYER already has an account, so a correct code and a valid password are still refused
        // by the server.
        waitForToast("该手机号已注册");
        assertEquals("该手机号已注册", fieldError(reg, R.id.til_registerTel));
        assertFalse(reg.isFinishing());
        assertNull(Utils.getTokenVo(app));
    }

    @Test
    public void forgotPasswordSetsNewPasswordAndReturnsPhoneToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tx_login_forgetPsw);
        // The intent is peeked before startedActivity reads it, so the same intent can later carry
        // the result back to LoginActivity.
        Intent started = shadowOf(app).peekNextStartedActivity();
        RegisterActivity reg = startedActivity(RegisterActivity.class);
        assertEquals("找回密码", text(reg, R.id.bt_toRegisterUser));
        submit(reg, getCode(reg, BUYER), "newpass1");
        waitFor(reg::isFinishing);
        assertEquals("修改成功！", toast());
        assertEquals("newpass1", server.user(1).getString("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Robolectric does not pass results between activities on its own, so RegisterActivity's
        // result is handed to LoginActivity by hand. LoginActivity then fills in the phone as the
        // account.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals(BUYER, text(login, R.id.ed_login_account));
        type(login, R.id.ed_login_password, "newpass1");
        click(login, R.id.bt_login_toSubmit);
        waitFor(login::isFinishing);
        assertEquals("1", Utils.getTokenVo(app).getUserId());
    }

    @Test
    public void forgotPasswordForUnknownPhoneShowsServerMessage() {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("titleName", "找回密码");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Recovery for a number the server does not know: the refusal shows as a toast and on the
        // phone field, and the screen stays open.
        submit(reg, getCode(reg, NEW_PHONE), "newpass1");
        waitForToast("该手机号未注册");
        assertEquals("该手机号未注册", fieldError(reg, R.id.til_registerTel));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void changePasswordFromMineSettingsClosesSettings() {
        installBaseData();
        logIn(BUYER, BUYER_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activities started during MainActivity's setup are cleared, so startedActivity finds the
        // settings screen next.
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.mineFrg);
        settle();
        click(main, R.id.rl_mine_userSetting);
        UserSettingActivity settings = startedActivity(UserSettingActivity.class);
        assertEquals(BUYER, text(settings, R.id.tv_usersetting_account));
        click(settings, R.id.bt_userSetting_changepassword);
        RegisterActivity reg = startedActivity(RegisterActivity.class);
        assertEquals("修改密码", text(reg, R.id.bt_toRegisterUser));
        assertEquals(BUYER, field(reg, R.id.til_registerTel).getText().toString());
        // In change-password mode, the phone is filled in from the account and cannot be edited.
        assertFalse(field(reg, R.id.til_registerTel).isEnabled());
        submit(reg, getCode(reg, BUYER), "changed9");
        waitFor(reg::isFinishing);
        assertEquals("修改成功！", toast());
        // A finished password change also closes the settings screen underneath.
        waitFor(settings::isFinishing);
        assertEquals("changed9", server.user(1).getString("password"));
    }

    @Test
    public void weChatUserBindsPhoneAfterConfirming() throws Exception {
        Map<String, String> wx = new HashMap<>();
        wx.put("accessToken", "wx-access");
        wx.put("openId", "wx-open-1");
        AtomicBoolean in = new AtomicBoolean();
        // Logs in through the WeChat endpoint directly, without the WeChat app, and passes the
        // reply to Utils.login. The flag flips when that login reports back.
        GetWebUtils.loginThroughWX(wx, (err, data) -> Utils.login(app, (String) data, msg -> in.getAndSet(true)));
        waitFor(in::get);
        long userId = Long.parseLong(Utils.getTokenVo(app).getUserId());
        // A WeChat-only account has no login name, so settings hides change-password and offers
        // account setup instead.
        assertNull(myinfo().getLogin_name());
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.rl_usersetting_changepassword).getVisibility());
        click(settings, R.id.bt_userSetting_account_set);
        RegisterActivity reg = startedActivity(RegisterActivity.class);
        assertEquals("设置账号密码", text(reg, R.id.bt_toRegisterUser));
        submit(reg, getCode(reg, NEW_PHONE), "bind1234");
        // Binding asks for confirmation first. Declining keeps the screen open and sets no
        // password on the server.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机号绑定后就不能再次修改,并会替换掉原账号密码,是否确认绑定？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(reg.isFinishing());
        assertNull(server.user(userId).getString("password"));
        // The fields keep their values, so pressing submit again brings the dialog back.
        click(reg, R.id.bt_toRegisterUser);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(reg::isFinishing);
        assertEquals("绑定成功！", toast());
        waitFor(settings::isFinishing);
        assertEquals(NEW_PHONE, server.user(userId).getString("loginName"));
        assertEquals("bind1234", server.user(userId).getString("password"));
        assertEquals(NEW_PHONE, myinfo().getLogin_name());
    }

    @Test
    public void changePortraitUploadsCameraShotAndGalleryPick() throws Exception {
        logIn(BUYER, BUYER_PASSWORD);
        // The phone's media store: for a target below 30, starting the camera has it scan the file
        // of a file URI and hands the camera its media URI instead; private files it can't scan.
        ContentProvider media = new ContentProvider() {
            private File scanned;
            @Override public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                if (!arg.startsWith(app.getDataDir().getPath())) {
                    scanned = new File(arg);
                    out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
                }
                return out;
            }
            @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                return ParcelFileDescriptor.open(scanned, ParcelFileDescriptor.parseMode(mode));
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(app, info);
        // Registering under the MediaStore authority makes the app's content resolver calls reach
        // the fake.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        File png = new File(app.getCacheDir(), "portrait.png");
        // A 16×16 RGB PNG in the cache directory supplies the picture bytes for both the camera
        // and the gallery step.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        click(settings, R.id.iv_userSetting_portrait);
        chooseInSheet("打开相机");
        Intent shot = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Acts as the camera app by writing the PNG bytes to the URI the app passed as
        // EXTRA_OUTPUT.
        try (OutputStream out = app.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(png.toPath()));
        }
        // The result data is null, so the app has to read the output URI it chose itself.
        shadowOf(settings).receiveResult(shot, Activity.RESULT_OK, null);
        waitForToast("上传成功");
        String url = server.user(1).getString("headerImg");
        assertTrue(url, url.startsWith("http://testworkers.example/upload/"));
        // The local record keeps the camera file's path, which contains "/camera/".
        assertTrue(myinfo().getHeaderImg().contains("/camera/"));
        click(settings, R.id.iv_userSetting_portrait);
        chooseInSheet("打开相册");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery returns a file URI, and the local header image then becomes that file's
        // absolute path.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A second upload must change the server's URL away from the camera upload's.
        waitFor(() -> !url.equals(server.user(1).getString("headerImg")));
        waitFor(() -> png.getAbsolutePath().equals(myinfo().getHeaderImg()));
    }

    @Test
    public void logOutAfterConfirmClearsSessionAndAsksForLoginAgain() throws Exception {
        logIn(BUYER, BUYER_PASSWORD);
        String token = Utils.getTokenVo(app).getToken();
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        click(settings, R.id.bt_userSetting_toLogout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("真的要退出吗？", shadowOf(dialog).getMessage().toString());
        // Cancelling the confirmation keeps both the screen and the session.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());
        assertNotNull(Utils.getTokenVo(app));
        click(settings, R.id.bt_userSetting_toLogout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertNull(Utils.getTokenVo(app));
        // Logout also empties the local Myinfo table.
        assertNull(myinfo());
        // The server-side token must stop working too. This is polled because the logout request
        // is asynchronous.
        waitFor(() -> !tokenLive(token));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // With no session, opening the information tab leads to the login screen.
        click(main, R.id.informationFrg);
        startedActivity(LoginActivity.class);
    }

    @Test
    public void expiredTokenIsRefreshedSilently() {
        server.setTokenLifetimes(1, 3600);
        logIn(BUYER, BUYER_PASSWORD);
        String first = Utils.getTokenVo(app).getToken();
        // Waits until the stored expiry time has passed. getTokenVo must then return a new token
        // for the same user and store it under KEY_TOKEN.
        waitFor(() -> sp().getLong(TokenVo.KEY_TOKEN_EXPIRES_TIME, 0) < System.currentTimeMillis());
        TokenVo refreshed = Utils.getTokenVo(app);
        assertNotNull(refreshed);
        assertNotEquals(first, refreshed.getToken());
        assertEquals(refreshed.getToken(), sp().getString(TokenVo.KEY_TOKEN, null));
        assertEquals("1", refreshed.getUserId());
    }

    @Test
    public void tokenRejectedByServerSendsUserToLogin() {
        logIn(BUYER, BUYER_PASSWORD);
        // Once the server revokes all tokens, the tab's next request is refused. The app must then
        // clear the stored token and open login, as CheckLoginLoadDataListener does for 401.
        server.revokeTokens();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.informationFrg);
        waitFor(() -> sp().getString(TokenVo.KEY_TOKEN, null) == null);
        startedActivity(LoginActivity.class);
    }

    @Test
    public void weChatLoginWithoutWeChatAndItsCallbacks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without WeChat installed, the button only shows a hint toast.
        click(login, R.id.bt_login_wxLogin);
        assertEquals("要安装微信才能用微信登录哦！", toast());
        Intent cancel = new Intent(app, WXEntryActivity.class).putExtra(BaseResp.EXTRA_COMMAND_TYPE, SendAuth.TYPE)
                .putExtra(BaseResp.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled auth reply closes WXEntryActivity at once with a failure toast.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancel).setup().get().isFinishing());
        assertEquals("登陆失败", toast());
        Intent ok = new Intent(app, WXEntryActivity.class).putExtra(BaseResp.EXTRA_COMMAND_TYPE, SendAuth.TYPE)
                .putExtra(BaseResp.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK).putExtra(BaseResp.EXTRA_SENDAUTH_CODE, "wx-code");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, ok).setup().get();
        settle();
        // An OK reply carrying a code leaves both screens open and, in this test, stores no token.
        assertFalse(entry.isFinishing());
        assertFalse(login.isFinishing());
        assertNull(Utils.getTokenVo(app));
    }
}

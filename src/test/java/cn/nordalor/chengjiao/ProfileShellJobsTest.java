/*
 * Robolectric tests that drive the app's profile, tab shell, splash, push and settings screens and
 * then check three places: what the screens show, what the `server` object or its myinfo endpoint
 * now holds, and what the app's local database returns through q. Most tests begin with
 * installBaseData or as, which logs in and empties the queue of started activities so that
 * nextStarted and startedActivity see only what the test itself launches. Hubs are built fresh,
 * and editor clicks a row and returns the editor it started. submit waits for that editor to
 * finish before anything is read back, so server and database checks never run ahead of the save.
 */
package cn.nordalor.chengjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.nordalor.chengjiao.R.id.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.gghl.view.wheelcity.WheelView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import cn.nordalor.chengjiao.activity.AboutCjActivity;
import cn.nordalor.chengjiao.activity.AnimationFirstActivity;
import cn.nordalor.chengjiao.activity.FavoriteActivity;
import cn.nordalor.chengjiao.activity.FlashActivity;
import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.MessageActivity;
import cn.nordalor.chengjiao.activity.UserIsFactoryActivity;
import cn.nordalor.chengjiao.activity.UserIsFactoryDetailsActivity;
import cn.nordalor.chengjiao.activity.UserIsShopActivity;
import cn.nordalor.chengjiao.activity.UserSettingActivity;
import cn.nordalor.chengjiao.activity.WebviewActivity;
import cn.nordalor.chengjiao.bean.Message;
import cn.nordalor.chengjiao.fragment.HomeFragment;
import cn.nordalor.chengjiao.fragment.MineFragment;
import cn.nordalor.chengjiao.fragment.OrderFragment;
import cn.nordalor.chengjiao.view.SbdActionBar;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.Utils;

public class ProfileShellJobsTest extends JobTestBase {

    /** The first column of the query's first row on the app's database, or null without a row. */
    private static String q(String sql) {
        try (Cursor c = x.getDb(CjApplication.daoConfig).execQuery(sql)) {
            return c.moveToNext() ? c.getString(0) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds MainActivity through the full setup lifecycle, then settles pending work so tabs and
     * dialogs are in place before the caller inspects them.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Clicks the button and requires the toast reported afterwards to match exactly. This fits
     * only steps that show their toast at once, without waiting on the network.
     */
    private static void expect(Activity a, int button, String toast) {
        click(a, button);
        assertEquals(toast, toast());
    }

    /**
     * Pops the next queued activity start and returns its class name, or null when nothing was
     * started. Callers clear the queue first so an older start is not read by mistake.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Sets the http.proxyPort and https.proxyPort system properties to 1 and does not restore
     * them. The test that needs the server again calls server.useAsProxy afterwards.
     */
    private void offline() {
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
    }

    /**
     * Runs the splash path. The queue is cleared so the MainActivity returned at the end is the
     * one the splash started. The wait for the database file and the 2000 ms idle have to come
     * before the finishing check, because the splash only closes after both.
     */
    private MainActivity startFromSplash() {
        shadowOf(app).clearNextStartedActivities();
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitFor(() -> new File(Configs.DB_NAME_FULL).exists());
        settle();
        idleFor(2000);
        assertTrue(flash.isFinishing());
        return startedActivity(MainActivity.class);
    }

    /**
     * Checks three things: the splash merges server changes into the supplier table and the banner
     * list, MainActivity opens, and the intro screen appears only on that first start.
     */
    @Test
    public void splashAppliesServerUpdateAndOpensMainWithIntroOnce() {
        MainActivity main = startFromSplash();
        // Supplier 7 is only on the server, so this wait passes once the update has been written
        // locally.
        waitFor(() -> "天河云裳制衣厂".equals(q("select name from wks_supplier where id='7'")));
        waitFor(() -> CjApplication.mainTopBannerSet.get(0).getImg().endsWith("2026-08/top1.jpg"));
        assertEquals("4.3", q("select quality_score from wks_supplier where id='3'"));
        assertEquals("2026-08-18 12:00:00", q("select update_time from wks_updatetime where id=1"));
        AnimationFirstActivity intro = startedActivity(AnimationFirstActivity.class);
        ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(intro.isFinishing());
        assertFalse(main.isFinishing());
        // A second MainActivity launch starting nothing shows the intro was shown only once.
        main();
        assertNull(nextStarted());
    }

    @Test
    public void splashWithoutNetworkKeepsStoredData() {
        offline();
        startFromSplash();
        settle();
        assertNull(q("select name from wks_supplier where id='7'"));
        assertEquals("4.2", q("select quality_score from wks_supplier where id='3'"));
        assertTrue(CjApplication.mainTopBannerSet.get(0).getImg().endsWith("home_top1.jpg"));
    }

    @Test
    public void updateDialogOnlyWhenServerVersionIsNewer() {
        installBaseData();
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.setVersions("versionCode=2\nversionName=2.0\nurl=http://workers.example/app/cj-2.0.apk\ncontent=新功能");
        main();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click so that the VIEW intent is queued before it is
        // read.
        idleFor(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://workers.example/app/cj-2.0.apk", view.getDataString());
    }

    @Test
    public void tabsAndBroadcastsSwitchTheShownScreen() {
        installBaseData();
        MainActivity main = main();
        shadowOf(app).clearNextStartedActivities();
        RadioGroup tabs = main.findViewById(menugroup);
        click(main, orderFrg);
        settle();
        assertTrue(shown(main) instanceof OrderFragment);
        click(main, informationFrg);
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        main.sendBroadcast(new Intent(MainActivity.MINEFRAGMENT_TAG));
        settle();
        // The broadcast must also move the radio selection, not just swap the fragment.
        assertEquals(mineFrg, tabs.getCheckedRadioButtonId());
        assertTrue(shown(main) instanceof MineFragment);
        main.sendBroadcast(new Intent(MainActivity.HOMEFRAGMENT_TAG));
        settle();
        assertTrue(shown(main) instanceof HomeFragment);
        MainActivity toMine = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("towhere", MainActivity.MINEFRAGMENT_TAG)).setup().get();
        settle();
        assertTrue(shown(toMine) instanceof MineFragment);
    }

    /**
     * Returns the fragment now inside the mainFlayout container, which is the one the user sees.
     */
    private static Object shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(mainFlayout);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        installBaseData();
        MainActivity main = main();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按退出橙蕉", toast());
        assertFalse(main.isFinishing());
        // A SecurityManager that allows every permission but throws on checkExit turns the exit
        // into a SecurityException that carries the status, so the JVM running the tests keeps
        // going. The finally block removes it even when an assertion fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second back press did not try to exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void closedScreensAreLetGo() {
        installBaseData();
        ActivityController<AboutCjActivity> shown = Robolectric.buildActivity(AboutCjActivity.class).setup();
        AboutCjActivity about = shown.get();
        assertTrue(CjApplication.activityList.contains(about));
        assertEquals(about, CjApplication.getCurrentActivity());
        // Steps through pause and stop before destroy, so removal is checked at the end of a full
        // lifecycle.
        shown.pause().stop().destroy();
        assertFalse(CjApplication.activityList.contains(about));
        assertNull(CjApplication.getCurrentActivity());
        // a bar set up with a title only still takes a title with a back button
        SbdActionBar bar = new SbdActionBar(about);
        bar.init(SbdActionBar.HeaderStyle.DEFAULT_TITLE);
        bar.setTitleAndLeftImageButton("关于", R.drawable.actionbar_toback, null);
        assertNotNull(findText(bar, "关于"));
    }

    @Test
    public void tooFastSecondTapIsSwallowed() {
        installBaseData();
        MainActivity main = main();
        // Idles one second first so the first tap is not itself judged too fast against earlier
        // activity.
        idleFor(1000);
        tap(main, main.findViewById(mineFrg));
        settle();
        assertEquals(mineFrg, ((RadioGroup) main.findViewById(menugroup)).getCheckedRadioButtonId());
        tap(main, main.findViewById(orderFrg));
        assertEquals("您操作的太快,小橙反应不过来", toast());
        assertEquals(mineFrg, ((RadioGroup) main.findViewById(menugroup)).getCheckedRadioButtonId());
    }

    /**
     * Sends a DOWN then an UP at the view's center in window coordinates through the activity's
     * dispatchTouchEvent, which performClick would skip. For example, a view at (100, 1800) that
     * is 200 by 100 is tapped at (200, 1850). Both events carry time 0.
     */
    private static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void mineTabLoggedOutSendsRowsToLoginAndAboutShowsVersion() {
        installBaseData();
        MainActivity main = main();
        click(main, mineFrg);
        settle();
        assertEquals("登录/注册", text(main, tv_minehead_userName));
        assertEquals("未登录", text(main, tv_minehead_doCheck));
        assertEquals("未完善", text(main, tv_mine_toIsShopStatus));
        shadowOf(app).clearNextStartedActivities();
        // Each click must queue exactly one start, since nextStarted pops only one intent per
        // pass.
        for (int row : new int[] {rl_mine_toIsFactory, rl_mine_toFavorite, rl_mine_userSetting}) {
            click(main, row);
            assertEquals(LoginActivity.class.getName(), nextStarted());
        }
        click(main, rl_mine_toAboutCj);
        AboutCjActivity about = startedActivity(AboutCjActivity.class);
        assertEquals("©2014 示例公司出品1.0版本软件", text(about, tv_aboutcjActivity_versions));
    }

    /**
     * Status texts a hub shows for a complete or an incomplete section. The tests compare them to
     * the label views exactly.
     */
    private static final String DONE = "已完善", TODO = "未完善";
    /**
     * FACTORY_ROWS and FACTORY_LABELS line up by index with the hub's sections. rowsOpenEditor
     * also relies on this order, because it expects titleNameCode to rise by one per row.
     */
    private static final int[] FACTORY_ROWS = {rl_userisfactory_factoryCondition, rl_userisfactory_factoryIntro,
            rl_userisfactory_factoryBusiness, rl_userisfactory_factoryLinkman, rl_userisfactory_factoryCard,
            rl_userisfactory_factoryAddress};
    private static final int[] FACTORY_LABELS = {tv_userisfactory_factoryCondition_does,
            tv_userisfactory_factoryIntro_does, tv_userisfactory_factoryBusiness_does,
            tv_userisfactory_factoryLinkman_does, tv_userisfactory_factoryCard_does,
            tv_userisfactory_factoryAddress_does};
    /**
     * The shop order differs from the factory order, with address third, and SHOP_LABELS follows
     * the same order. Starting at code 21, the address row must carry 23.
     */
    private static final int[] SHOP_ROWS = {rl_userisshop_shopCondition, rl_userisshop_shopIntro,
            rl_userisshop_shopAddress, rl_userisshop_shopBusiness, rl_userisshop_shopLinkman,
            rl_userisshop_shopCard};
    private static final int[] SHOP_LABELS = {tv_userisshop_shopCondition_does, tv_userisshop_shopIntro_does,
            tv_userisshop_shopAddress_does, tv_userisshop_shopBusiness_does,
            tv_userisshop_shopLinkman_does, tv_userisshop_shopCard_does};

    /**
     * Installs base data and logs in as the given account, then clears started activities so the
     * login screens do not leak into later nextStarted checks.
     */
    private void as(String account, String password) {
        installBaseData();
        logIn(account, password);
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Checks each label against the expected text at the same index. The "row i" message names
     * which section differs. At least as many expected values as labels are needed, or the loop
     * throws ArrayIndexOutOfBounds.
     */
    private static void labels(Activity hub, int[] labels, String... expected) {
        for (int i = 0; i < labels.length; i++) {
            assertEquals("row " + i, expected[i], text(hub, labels[i]));
        }
    }

    /**
     * Each row must start the shared details editor with titleNameCode equal to code, then code
     * plus one, and so on. For example, six factory rows starting at 11 must carry 11 to 16 in
     * array order.
     */
    private void rowsOpenEditor(Activity hub, int[] rows, int code) {
        for (int row : rows) {
            click(hub, row);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(UserIsFactoryDetailsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(code++, intent.getIntExtra("titleNameCode", 0));
        }
    }

    /**
     * Builds a fresh hub of the given type, clicks one row, and returns the editor that click
     * started.
     */
    private UserIsFactoryDetailsActivity editor(Class<? extends Activity> hub, int row) {
        click(Robolectric.buildActivity(hub).setup().get(), row);
        return startedActivity(UserIsFactoryDetailsActivity.class);
    }

    /**
     * Waits until the editor finishes, which happens after the save completes, then requires the
     * success toast and settles so local database writes are done before the caller queries.
     */
    private void submit(UserIsFactoryDetailsActivity d, int button) {
        click(d, button);
        waitFor(d::isFinishing);
        assertEquals("提交成功", toast());
        settle();
    }

    /**
     * Reads the account's profile straight from the myinfo endpoint, sending the stored token and
     * userId as headers, and returns the "data" object. Tests use it to check what the server
     * kept, apart from what the app wrote locally.
     */
    private JSONObject serverInfo() throws Exception {
        TokenVo t = Utils.getTokenVo(app);
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.shopapp.example/api/v1/customer/auth/myinfo").openConnection();
        c.setRequestProperty("token", t.getToken());
        c.setRequestProperty("userId", t.getUserId());
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    @Test
    public void factoryHubShowsEachSectionAndOpensItsEditor() {
        as(FACTORY, FACTORY_PASSWORD);
        UserIsFactoryActivity hub = Robolectric.buildActivity(UserIsFactoryActivity.class).setup().get();
        assertEquals("花都锦华制衣厂", text(hub, tv_minehead_userName));
        assertEquals("已认证", text(hub, tv_minehead_doCheck));
        assertTrue(((RadioButton) hub.findViewById(userisfactory_isReceive)).isChecked());
        labels(hub, FACTORY_LABELS, DONE, DONE, DONE, DONE, TODO, DONE);
        rowsOpenEditor(hub, FACTORY_ROWS, 11);
        click(hub, userisfactory_knowflow);
        WebviewActivity web = startedActivity(WebviewActivity.class);
        assertEquals("http://workers.example/wx/customer/supplierIntro?from=singlemessage&isappinstalled=0&site=chengjiao",
                web.getIntent().getStringExtra("webViewUrl"));
    }

    @Test
    public void shopHubShowsEachSectionAndOpensItsEditor() {
        as(BUYER, BUYER_PASSWORD);
        UserIsShopActivity hub = Robolectric.buildActivity(UserIsShopActivity.class).setup().get();
        assertEquals("杭州小橙服饰", text(hub, tv_minehead_userName));
        assertEquals(View.GONE, hub.findViewById(tv_minehead_doCheck).getVisibility());
        labels(hub, SHOP_LABELS, DONE, DONE, DONE, DONE, DONE, TODO);
        rowsOpenEditor(hub, SHOP_ROWS, 21);
    }

    @Test
    public void factoryBasicInfoIsSavedAndTheHubShowsItComplete() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        ActivityController<UserIsFactoryActivity> hub = Robolectric.buildActivity(UserIsFactoryActivity.class).setup();
        assertEquals("未认证", text(hub.get(), tv_minehead_doCheck));
        labels(hub.get(), FACTORY_LABELS, TODO, DONE, TODO, TODO, TODO, DONE);
        click(hub.get(), rl_userisfactory_factoryCondition);
        // Pausing and stopping the hub here lets restart drive it back through onRestart and
        // onStart later, which is where its labels are expected to refresh.
        hub.pause().stop();
        UserIsFactoryDetailsActivity d = startedActivity(UserIsFactoryDetailsActivity.class);
        // The editor is prefilled from the stored profile, which here is the shop's name.
        assertEquals("杭州小橙服饰", text(d, ed_userisfactory_factoryName));
        type(d, ed_userisfactory_factoryWorkerNum, "80");
        type(d, ed_userisfactory_factoryLimitYear, "5");
        type(d, ed_userisfactory_factoryTag, "周末不休");
        submit(d, bt_userisfactorydetails_condition_submit);
        JSONObject info = serverInfo();
        assertEquals("80", info.getString("employeNum"));
        assertEquals(5, info.getIntValue("businessAge"));
        assertEquals("周末不休", info.getString("notes"));
        assertEquals("80", q("select employees from wks_myinfo where id=1"));
        hub.restart();
        assertEquals(DONE, text(hub.get(), tv_userisfactory_factoryCondition_does));
    }

    @Test
    public void factoryBasicInfoChecksFieldsNetworkAndServer() throws Exception {
        as(FACTORY, FACTORY_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsFactoryActivity.class, rl_userisfactory_factoryCondition);
        assertEquals("150", text(d, ed_userisfactory_factoryWorkerNum));
        type(d, ed_userisfactory_factoryLimitYear, "");
        expect(d, bt_userisfactorydetails_condition_submit, "带*为必填项");
        type(d, ed_userisfactory_factoryLimitYear, "0");
        expect(d, bt_userisfactorydetails_condition_submit, "数字项不可以是“0”");
        type(d, ed_userisfactory_factoryLimitYear, "13");
        offline();
        click(d, bt_userisfactorydetails_condition_submit);
        waitFor(() -> "提交失败".equals(toast()));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the default network inactive so the editor's own connectivity check refuses the
        // submit, unlike the proxy break above, which only fails once the request is attempted.
        shadowOf(cm).setDefaultNetworkActive(false);
        expect(d, bt_userisfactorydetails_condition_submit, "无网路链接,请检查网络");
        assertFalse(d.isFinishing());
        // Restores the route to the server so serverInfo can read back the unchanged business age.
        server.useAsProxy();
        assertEquals(12, serverInfo().getIntValue("businessAge"));
    }

    @Test
    public void shopBasicInfoNeedsANameAndIsSaved() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopCondition);
        assertEquals("商家名称", text(d, tv_userisfactory_factoryNameTitle));
        assertEquals(View.GONE, d.findViewById(rl_userisfactory_factoryWorkerNum).getVisibility());
        type(d, ed_userisfactory_factoryName, "");
        expect(d, bt_userisfactorydetails_condition_submit, "带*为必填项");
        type(d, ed_userisfactory_factoryName, "小橙旗舰店");
        click(d, rb_userisfactory_person);
        pickPicture(d, d.findViewById(iv_userisfactory_portrait));
        submit(d, bt_userisfactorydetails_condition_submit);
        assertTrue(server.user(1).getString("headerImg").startsWith("http://testworkers.example/upload/"));
        assertEquals("PERSON", server.user(1).getString("type"));
        assertEquals("小橙旗舰店", server.user(1).getString("name"));
        assertEquals("小橙旗舰店", q("select name from wks_myinfo where id=1"));
    }

    @Test
    public void shopIntroTextAndPicturesAreReplaced() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopIntro);
        // The first cancel control is visible on open, which requires the stored intro to already
        // have a first picture.
        assertEquals(View.VISIBLE, d.findViewById(tv_userisfactory_intro_pic1_cancel).getVisibility());
        click(d, tv_userisfactory_intro_pic1_cancel);
        pickPicture(d, d.findViewById(iv_userisfactory_intro_pic2));
        assertEquals(View.VISIBLE, d.findViewById(tv_userisfactory_intro_pic2_cancel).getVisibility());
        type(d, ed_userisfactory_intro_content, "只做女装");
        submit(d, bt_userisfactorydetails_intro_submit);
        String img = server.user(1).getString("summaryImg");
        assertTrue(img, img.startsWith("http://testworkers.example/upload/") && !img.contains("|"));
        assertEquals("只做女装", server.user(1).getString("summary"));
        assertEquals(img, q("select summary_img from wks_myinfo where id=1"));
    }

    @Test
    public void factoryIntroKeepsItsStoredPictures() throws Exception {
        as(FACTORY, FACTORY_PASSWORD);
        String before = server.user(2).getString("summaryImg");
        UserIsFactoryDetailsActivity d = editor(UserIsFactoryActivity.class, rl_userisfactory_factoryIntro);
        type(d, ed_userisfactory_intro_content, "月产能十万件");
        submit(d, bt_userisfactorydetails_intro_submit);
        assertEquals(before, server.user(2).getString("summaryImg"));
        assertEquals("月产能十万件", q("select summary from wks_myinfo where id=2"));
    }

    @Test
    public void factoryCapacitiesAreSavedFromTheCheckboxes() throws Exception {
        as(FACTORY, FACTORY_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsFactoryActivity.class, rl_userisfactory_factoryBusiness);
        assertTrue(((CheckBox) d.findViewById(19)).isChecked());
        d.findViewById(19).performClick();
        d.findViewById(1).performClick();
        submit(d, bt_userisfactorydetails_business_submit);
        assertEquals("[1,18,22,23]", serverInfo().getJSONArray("capacities").toJSONString());
        // group_concat over a subquery ordered by id lists the local tag ids in insertion order,
        // so the string matches the server's array order.
        assertEquals("1,18,22,23", q("select group_concat(tag_id) from (select tag_id from wks_capacity where supplier_id=1 order by id)"));
    }

    @Test
    public void shopTypesAndClaimsAreSavedFromTheCheckboxes() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopBusiness);
        assertTrue(((CheckBox) d.findViewById(103)).isChecked());
        d.findViewById(105).performClick();
        clickText(d.findViewById(flow_userisshop_target), "打版打样");
        submit(d, bt_userisfactorydetails_business_submit);
        JSONObject info = serverInfo();
        assertEquals("[101,103,105]", info.getJSONArray("managetypes").toJSONString());
        assertEquals("[\"小单快反\"]", info.getJSONArray("claim").toJSONString());
        assertEquals("101,103,105", q("select group_concat(managetypes_id) from (select managetypes_id from wks_buyer_tag order by id)"));
        assertEquals("小单快反", q("select claim from wks_myinfo where id=1"));
    }

    @Test
    public void shopContactWithTheVerifiedPhoneIsSavedDirectly() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopLinkman);
        assertEquals(View.GONE, d.findViewById(bt_userisfactory_linkman_getCheckCode).getVisibility());
        type(d, ed_userisfactory_linkman_name, "周大橙");
        submit(d, bt_userisfactorydetails_linkman_submit);
        assertEquals("周大橙", serverInfo().getString("buyerLinkman"));
        assertEquals("周大橙", q("select buyer_linkman from wks_myinfo where id=1"));
    }

    @Test
    public void factoryContactWithANewPhoneNeedsItsCaptcha() throws Exception {
        as(FACTORY, FACTORY_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsFactoryActivity.class, rl_userisfactory_factoryLinkman);
        assertEquals("13800000001", text(d, ed_userisfactory_linkman_telphone));
        type(d, ed_userisfactory_linkman_name, "");
        expect(d, bt_userisfactorydetails_linkman_submit, "带*为必填项");
        type(d, ed_userisfactory_linkman_name, "李厂长");
        type(d, ed_userisfactory_linkman_telphone, "123");
        expect(d, bt_userisfactorydetails_linkman_submit, "修改后的手机号需要验证");
        assertEquals(View.VISIBLE, d.findViewById(bt_userisfactory_linkman_getCheckCode).getVisibility());
        expect(d, bt_userisfactory_linkman_getCheckCode, "手机号码不正确！");
        type(d, ed_userisfactory_linkman_telphone, "13800000009");
        click(d, bt_userisfactory_linkman_getCheckCode);
        // The code is known only from the server side. The app must not keep it in preferences,
        // which the next assertions check.
        waitFor(() -> server.captchaFor("13800000009") != null);
        settle();
        assertNull(sp().getString("captcha", null));
        assertEquals(View.VISIBLE, d.findViewById(rl_userisfactory_linkman_checkcode).getVisibility());
        expect(d, bt_userisfactorydetails_linkman_submit, "验证错误！");
        // a wrong code is refused by the server, which alone knows the code
        type(d, ed_userisfactory_linkman_checkcode, "000000".equals(server.captchaFor("13800000009")) ? "111111" : "000000");
        click(d, bt_userisfactorydetails_linkman_submit);
        waitFor(() -> "提交失败".equals(toast()));
        // The rejected submit must leave the server's number as it was.
        assertEquals("13800000001", serverInfo().getString("supplierMobile"));
        type(d, ed_userisfactory_linkman_checkcode, server.captchaFor("13800000009"));
        // A valid code entered for the new number stops working once the number changes again, so
        // the code is tied to the number it was sent to.
        type(d, ed_userisfactory_linkman_telphone, "13800000008");
        expect(d, bt_userisfactorydetails_linkman_submit, "修改后的号码需要验证");
        type(d, ed_userisfactory_linkman_telphone, "13800000009");
        submit(d, bt_userisfactorydetails_linkman_submit);
        JSONObject info = serverInfo();
        assertEquals("13800000009", info.getString("supplierMobile"));
        assertEquals("李厂长", info.getString("supplierLinkman"));
        assertEquals("13800000009", q("select supplier_phone from wks_myinfo where id=2"));
    }

    @Test
    public void shopCardIsUploadedThenRemovedAndCompletesTheProfile() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopCard);
        pickPicture(d, d.findViewById(iv_userisfactory_card_pic1));
        submit(d, bt_userisfactorydetails_card_submit);
        String card = server.user(1).getString("cardImg");
        assertTrue(card, card.startsWith("http://testworkers.example/upload/"));
        assertEquals(card, q("select card_img from wks_myinfo where id=1"));
        labels(Robolectric.buildActivity(UserIsShopActivity.class).setup().get(), SHOP_LABELS, DONE, DONE, DONE, DONE, DONE, DONE);
        MainActivity main = main();
        click(main, mineFrg);
        waitFor(() -> DONE.equals(text(main, tv_mine_toIsShopStatus)));
        // Clears the queue left by the mine tab so the next editor lookup finds the newly started
        // one.
        shadowOf(app).clearNextStartedActivities();
        d = editor(UserIsShopActivity.class, rl_userisshop_shopCard);
        click(d, tv_userisfactory_card_pic1_cancel);
        submit(d, bt_userisfactorydetails_card_submit);
        assertNull(server.user(1).getString("cardImg"));
        assertNull(q("select card_img from wks_myinfo where id=1"));
    }

    @Test
    public void shopAddressIsPickedOnTheAreaWheelAndSaved() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopAddress);
        assertEquals("浙江省-杭州市-西湖区", text(d, tv_userisfactory_address_zone));
        click(d, tv_userisfactory_address_zone);
        // The wheels live in the latest dialog's window, not in the editor's layout, so they are
        // looked up from its decor view.
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        turn(wheels, wheelcity_country, CjApplication.mProvinceDatas, "广东省");
        turn(wheels, wheelcity_city, CjApplication.mCitisDatasMap.get("广东省"), "广州市");
        turn(wheels, wheelcity_ccity, CjApplication.mAreaDatasMap.get("广州市"), "天河区");
        wheels.findViewById(bt_wheelcity_submit).performClick();
        assertEquals("广东省广州市天河区", text(d, tv_userisfactory_address_zone));
        type(d, ed_userisfactory_addrress_detail, "天河路1号");
        submit(d, bt_userisfactorydetails_address_submit);
        assertEquals(2108, server.user(1).getIntValue("regionId"));
        assertEquals("天河路1号", server.user(1).getString("address"));
        assertEquals("2108", q("select region_id from wks_myinfo where id=1"));
    }

    @Test
    public void areaWheelTakesAProvinceWithoutCitiesAndACityWithoutAreas() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        x.getDb(CjApplication.daoConfig).execNonQuery("insert into wks_region (id, name, parent_id) values (24, '东莞市', '2')");
        Utils.initAddressData();
        UserIsFactoryDetailsActivity d = editor(UserIsShopActivity.class, rl_userisshop_shopAddress);
        // without a default zone the wheels open on 广东省's first city, 东莞市, which has no areas
        String[][] picked = new String[1][];
        // The array element lets the lambda hand the picker's positive result back to the test.
        Utils.getAreaPick(d, null, false, null, positive -> picked[0] = (String[]) positive).show();
        sheet().findViewById(bt_wheelcity_submit).performClick();
        // The area slot is the empty string and the id is 24, the one inserted city, so the city's
        // own id stands in for the missing area.
        assertEquals(Arrays.asList("广东省", "东莞市", "", "24"), Arrays.asList(picked[0]));
        x.getDb(CjApplication.daoConfig).execNonQuery("insert into wks_region (id, name, parent_id) values (5, '北京市', '1')");
        // The address data is built from the region table, so it must be reloaded after each
        // insert for the new entry to appear.
        Utils.initAddressData();
        click(d, tv_userisfactory_address_zone);
        View wheels = sheet();
        turn(wheels, wheelcity_country, CjApplication.mProvinceDatas, "北京市");
        wheels.findViewById(bt_wheelcity_submit).performClick();
        assertEquals("北京市", text(d, tv_userisfactory_address_zone));
    }

    /**
     * Moves the wheel to the index of name within items, which must be the same array the wheel
     * was filled from. A missing name would give indexOf's -1.
     */
    private static void turn(View root, int wheel, String[] items, String name) {
        ((WheelView) root.findViewById(wheel)).setCurrentItem(Arrays.asList(items).indexOf(name));
    }

    @Test
    public void withoutAStoredProfileTheMineTabWaitsAndTheSplashRefreshesIt() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        x.getDb(CjApplication.daoConfig).execNonQuery("delete from wks_myinfo");
        MainActivity main = main();
        click(main, mineFrg);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("加载中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        startFromSplash();
        waitFor(() -> "杭州小橙服饰".equals(q("select name from wks_myinfo where id=1")));
    }

    @Test
    public void withoutAStoredProfileHubsSettingsAndTheOrderFormStillWork() throws Exception {
        as(BUYER, BUYER_PASSWORD);
        x.getDb(CjApplication.daoConfig).execNonQuery("delete from wks_myinfo");
        labels(Robolectric.buildActivity(UserIsFactoryActivity.class).setup().get(), FACTORY_LABELS, TODO, TODO, TODO, TODO, TODO, TODO);
        labels(Robolectric.buildActivity(UserIsShopActivity.class).setup().get(), SHOP_LABELS, TODO, TODO, TODO, TODO, TODO, TODO);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        pickPicture(settings, settings.findViewById(iv_userSetting_portrait));
        waitFor(() -> "上传成功".equals(toast()));
        assertTrue(server.user(1).getString("headerImg").startsWith("http://testworkers.example/upload/"));
        click(settings, bt_userSetting_changepassword);
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals("修改密码", change.getStringExtra("titleName"));
        // Without a stored profile there is no phone to pass, so the password screen gets no
        // usertel extra.
        assertNull(change.getStringExtra("usertel"));
        MainActivity main = main();
        click(main, orderFrg);
        settle();
        click(main, layout_order_type);
        chooseInSheet("车缝");
        type(main, ed_orderCount, "20");
        type(main, ed_order_linkman, "周小橙");
        // Even the account's own number needs verification here, since there is no stored profile
        // phone to compare it against.
        type(main, ed_order_linktel, BUYER);
        click(main, bt_orderSubmit);
        assertEquals("修改后的号码需要验证", toast());
    }

    @Test
    public void mineTabShowsTheStoredProfileAndLeadsToEachScreen() {
        as(FACTORY, FACTORY_PASSWORD);
        MainActivity main = main();
        shadowOf(app).clearNextStartedActivities();
        click(main, mineFrg);
        waitFor(() -> "花都锦华制衣厂".equals(text(main, tv_minehead_userName)));
        assertEquals("已认证", text(main, tv_minehead_doCheck));
        assertEquals(TODO, text(main, tv_mine_toIsFactoryStatus));
        // rows and to line up by index. Both the settings row and the portrait open
        // UserSettingActivity.
        int[] rows = {rl_mine_toIsFactory, rl_mine_toIsShop, rl_mine_toFavorite, rl_mine_userSetting,
                iv_minehead_portrait_default};
        Class<?>[] to = {UserIsFactoryActivity.class, UserIsShopActivity.class, FavoriteActivity.class,
                UserSettingActivity.class, UserSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(to[i].getName(), nextStarted());
        }
        click(main, tv_mine_toInformationRecive);
        settle();
        assertEquals(informationFrg, ((RadioGroup) main.findViewById(menugroup)).getCheckedRadioButtonId());
        assertTrue(((RadioButton) main.findViewById(information_recevieFrg)).isChecked());
        assertNull(nextStarted());
    }

    /**
     * Sends a broadcast whose string extras come in key, value pairs, so extras must have an even
     * length. It then runs pending work so receivers have handled it before the caller checks.
     */
    private void push(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        idleFor(0);
    }

    @Test
    public void pushBindStoresTheChannelThatLoginUploads() {
        installBaseData();
        // error_msg is put as an int, which push cannot send because it only takes strings, so
        // these broadcasts are built directly.
        app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).putExtra("method", "method_bind")
                .putExtra("error_msg", 30607).putExtra("content", "chan-bad"));
        idleFor(0);
        assertNull(sp().getString("channelId", null));
        app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).putExtra("method", "method_bind")
                .putExtra("error_msg", 0).putExtra("content", "chan-42"));
        idleFor(0);
        assertEquals("chan-42", sp().getString("channelId", null));
        logIn(BUYER, BUYER_PASSWORD);
        waitFor(() -> "chan-42".equals(server.user(1).getString("channelId")));
        assertEquals("ANDROID", server.user(1).getString("terminalType"));
    }

    @Test
    public void pushedMessagesAreStoredForTheUserShownAndDeleted() {
        installBaseData();
        push(PushConstants.ACTION_MESSAGE, "message_string", "{\"title\":\"未登录时\",\"content\":\"x\"}");
        assertEquals("0", q("select count(*) from wks_message"));
        logIn(BUYER, BUYER_PASSWORD);
        push(PushConstants.ACTION_MESSAGE, "message_string", "{\"title\":\"活动\",\"content\":\"新工厂\",\"custom_param\":\"入驻\"}");
        push(PushConstants.ACTION_MESSAGE, "message_string", "{\"title\":\"订单通知\",\"content\":\"订单2\",\"custom_param\":\"状态\",\"type\":\"ORDER\"}");
        assertEquals("2", q("select count(*) from wks_message where userId='1'"));
        assertEquals("SERVICE", q("select type from wks_message where title='活动'"));
        assertTrue(sp().getBoolean("hasMessage", false));
        shadowOf(app).clearNextStartedActivities();
        push(PushConstants.ACTION_NOTIFICATION_CLICK, "notification_title", "订单通知");
        MessageActivity messages = startedActivity(MessageActivity.class);
        settle();
        assertFalse(sp().contains("hasMessage"));
        ListView list = messages.findViewById(lv_messageactivity_body);
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<View> shown = new ArrayList<>();
        // The row text is built from content, a colon, custom_param and a fixed suffix. For
        // example, content 订单2 and custom_param 状态 are shown as 订单2:状态有变化.
        list.findViewsWithText(shown, "订单2:状态有变化", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        menu(list, 0, "删除");
        assertEquals(1, list.getAdapter().getCount());
        // Only one row is left, so the local table must hold exactly the adapter's remaining
        // message.
        assertEquals(((Message) list.getAdapter().getItem(0)).getTitle(), q("select title from wks_message"));
        menu(list, 0, "清空");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", q("select count(*) from wks_message"));
    }

    /**
     * Long-presses the visible child at position, checks that the menu item at index 0 for delete
     * or 1 for clear has the expected label, then clicks it. position counts visible children,
     * which matches adapter positions only while the list is unscrolled.
     */
    private void menu(ListView list, int position, String item) {
        list.getChildAt(position).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(item, menu.getListView().getAdapter().getItem(item.equals("删除") ? 0 : 1).toString());
        shadowOf(menu).clickOnItem(item.equals("删除") ? 0 : 1);
        idleFor(0);
    }
}

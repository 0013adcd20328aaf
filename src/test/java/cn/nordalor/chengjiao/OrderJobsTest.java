/*
 * Drives the app's order screens end to end under Robolectric against the server object: placing
 * orders from the order tab, listing sent and received orders by status tab, and opening order
 * details. Private helpers build MainActivity, optionally logged in and optionally routed to the
 * order tab with a preselected expert or factory. They also fill and submit the order form and
 * reach the pager pages and rows of the orders tab, so tests can check both what the screen shows
 * and what the server stored. The field shown keeps the controller of the last MainActivity built,
 * so a test can pause, restart or recreate that same screen. newestOrder looks only at order ids
 * 1001 to 1020, and several tests use its null result to prove that nothing was stored.
 */
package cn.nordalor.chengjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import com.alibaba.fastjson.JSONObject;
import com.gghl.view.wheelcity.WheelView;

import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.OrderDetailActivity;
import cn.nordalor.chengjiao.fragment.MyOrdersFragment;
import cn.nordalor.chengjiao.view.StepsView;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.Utils;

public class OrderJobsTest extends JobTestBase {

    /**
     * Message of the alert shown after an accepted submit; submitAndConfirm waits until the latest
     * alert carries exactly this text.
     */
    private static final String SUCCESS = "提交成功，橙蕉会尽快与您联系";

    /** The main screen that main() made, to take it through the lifecycle. */
    private ActivityController<MainActivity> shown;


    /**
     * Installs base data and logs in only when account is non-null, then builds MainActivity
     * through create, start and resume with the given intent, where null gives a plain start. The
     * controller is kept in shown. The empty while loop drains every activity start queued so far
     * on the application shadow, so later getNextStartedActivity checks see only starts caused by
     * the test itself.
     */
    private MainActivity main(String account, String password, Intent intent) throws Exception {
        installBaseData();
        if (account != null) {
            logIn(account, password);
        }
        shown = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = shown.get();
        settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return main;
    }

    /**
     * Opens the main screen as given and switches to the order tab through its bottom menu button;
     * used by the tests that work with the order form.
     */
    private MainActivity orderTab(String account, String password) throws Exception {
        MainActivity main = main(account, password, null);
        click(main, R.id.orderFrg);
        settle();
        return main;
    }

    /**
     * Intent telling MainActivity to open the order tab with a preselected party; key is the extra
     * name, expertId or factoryId in these tests, and id is the party's number.
     */
    private static Intent toOrder(String key, int id) {
        return new Intent().putExtra("towhere", MainActivity.ORDERFRAGMENT_TAG).putExtra(key, id);
    }

    /**
     * Fills only the fields a user must always supply: the process type, picked from the sheet
     * opened by the type row, and the count. The contact fields come prefilled from the logged-in
     * account, as the first test checks.
     */
    private void fill(MainActivity main, String type, String count) {
        click(main, R.id.layout_order_type);
        chooseInSheet(type);
        type(main, R.id.ed_orderCount, count);
    }

    /**
     * Submits, waits for the success alert, then presses its positive button; the tests expect
     * this press to move the app to the sent-orders list. A form that fails validation shows a
     * toast instead, so the wait here would never be met.
     */
    private void submitAndConfirm(MainActivity main) {
        click(main, R.id.bt_orderSubmit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && SUCCESS.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Walks ids from 1020 down to 1001 and returns the first order the server holds, which is the
     * highest id in that range; 1000 and below are never checked. Returns null when none exists,
     * which tests use to prove that a rejected submit stored nothing.
     */
    private JSONObject newestOrder() {
        for (long id = 1020; id > 1000; id--) {
            if (server.order(id) != null) {
                return server.order(id);
            }
        }
        return null;
    }

    /**
     * Opens the main screen and switches to the orders tab, whose pages load their lists from the
     * server.
     */
    private MainActivity ordersTab(String account, String password) throws Exception {
        MainActivity main = main(account, password, null);
        click(main, R.id.informationFrg);
        settle();
        return main;
    }

    /**
     * A TabLayout's first child holds one view per tab, so clicking child pos of it selects status
     * tab pos as a user tap would.
     */
    private void selectTab(MainActivity main, int pos) {
        TabLayout tabs = main.findViewById(R.id.information_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(pos).performClick();
        settle();
    }

    /**
     * Finds the list of status page pos inside the orders fragment in the main frame. The lookup
     * uses the tag FragmentPagerAdapter gives its pages, android:switcher: plus the pager id and
     * the position, so a page is found only once the pager has created it; call selectTab first
     * for pages away from the current one.
     */
    private ListView page(MainActivity main, int pos) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFlayout).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_information_orders + ":" + pos)
                .getView().findViewById(R.id.lv_information_item);
    }

    /**
     * ListView keeps child views only for visible rows, so the list is scrolled to pos first and
     * the child index is pos minus the first visible position; for example, pos 20 with row 18
     * first visible gives child 2. In the paging test, scrolling to row 20 is what starts loading
     * of the next page.
     */
    private View row(ListView list, int pos) {
        list.setSelection(pos);
        settle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * Text of the TextView with the given id inside a row; a missing id or a view of another type
     * makes this throw.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks row pos as the list itself would, with pos also passed as the row id. It then takes
     * the OrderDetailActivity that the click started and waits until the order code has been
     * filled from the server response.
     */
    private OrderDetailActivity openRow(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
        OrderDetailActivity detail = startedActivity(OrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.order_detail_code) != null
                && text(detail, R.id.order_detail_code).length() > 0);
        settle();
        return detail;
    }

    /**
     * Starts OrderDetailActivity directly with intent_order_id, bypassing the list. The extra is
     * put as a long, so calls such as detail(2) pass long ids.
     */
    private OrderDetailActivity detail(long orderId) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("intent_order_id", orderId)).setup().get();
        settle();
        return detail;
    }

    /**
     * Reads the private field completedPosition of the detail's StepsView by reflection; tests
     * compare it with the step each status should reach, such as 1 for a confirmed order and 5 for
     * a reviewed one.
     */
    private static int stepsPosition(OrderDetailActivity detail) throws Exception {
        Field f = StepsView.class.getDeclaredField("completedPosition");
        f.setAccessible(true);
        return f.getInt(detail.findViewById(R.id.processing_stepsview));
    }

    // ---- place an order

    @Test
    public void placeOrderShowsSuccessAndOpensSentOrders() throws Exception {
        // A buyer's form comes prefilled with the company, contact name and login phone; one
        // picture is picked before submitting.
        MainActivity main = orderTab(BUYER, BUYER_PASSWORD);
        assertEquals("杭州小橙服饰", text(main, R.id.ed_orderCompanyName));
        assertEquals("周小橙", text(main, R.id.ed_order_linkman));
        assertEquals(BUYER, text(main, R.id.ed_order_linktel));
        fill(main, "车缝", "300");
        assertEquals("车缝", text(main, R.id.tv_typeCon));
        pickPicture(main, main.findViewById(R.id.iv_order_pic1));
        submitAndConfirm(main);

        // The stored picture list is pipe-separated, so one picture gives one element after split.
        // After confirming, the sent-orders switch is checked and the first page grows from the
        // six seeded orders to 7, with the new order's code on top.
        JSONObject order = newestOrder();
        assertEquals("车缝", order.getString("processType"));
        assertEquals(300, order.getIntValue("requiredCount"));
        assertEquals("杭州小橙服饰", order.getString("buyerName"));
        assertEquals(1, order.getString("modelPicture").split("\\|").length);
        assertEquals(R.id.informationFrg, main.getMenugroup().getCheckedRadioButtonId());
        assertTrue(((RadioButton) main.findViewById(R.id.information_outwardFrg)).isChecked());
        waitFor(() -> page(main, 0).getAdapter().getCount() == 7);
        assertEquals("订单编号：" + order.getString("orderCode"), rowText(row(page(main, 0), 0), R.id.tv_information_code));
    }

    @Test
    public void expertDateAreaRemarkAndPicturesReachTheServer() throws Exception {
        // Entering through toOrder with expertId 1 shows that expert's card, and the stored order
        // carries the same id as mpuId.
        MainActivity main = main(BUYER, BUYER_PASSWORD, toOrder("expertId", 1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.include_order_expert).getVisibility());
        assertEquals("陈立华版型工作室", text(main, R.id.tv_expertItem_expertname));
        fill(main, "打版", "50");
        // The date picker is confirmed without moving it, so the date is today; requiredDate is
        // stored in milliseconds and is therefore compared by day only.
        click(main, R.id.layout_order_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_timerpicker_submit).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.tv_DateCon));
        // Only the wheel with id wheelcity_country moves, to item 1; the zone text is checked only
        // for its expected leading part here, and must later equal the stored region exactly.
        click(main, R.id.layout_order_zone);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelcity_country)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_wheelcity_submit).performClick();
        String zone = text(main, R.id.tv_zoneCon);
        assertTrue(zone, zone.startsWith("浙江省杭州市"));
        type(main, R.id.ed_orderRemark, "先做两件样衣");
        // Three pictures are picked and the second is cancelled, which hides its cancel control,
        // so two pictures reach the server.
        pickPicture(main, main.findViewById(R.id.iv_order_pic1));
        pickPicture(main, main.findViewById(R.id.iv_order_pic2));
        pickPicture(main, main.findViewById(R.id.iv_order_pic3));
        click(main, R.id.tv_order_pic2_cancel);
        assertEquals(View.GONE, main.findViewById(R.id.tv_order_pic2_cancel).getVisibility());
        // server_num of record 1 in the local wks_mpu table is read before submitting; an accepted
        // order for expert 1 must raise it by exactly one.
        int served = serverNum();
        submitAndConfirm(main);

        JSONObject order = newestOrder();
        assertEquals(1L, (long) order.getLong("mpuId"));
        assertEquals(zone, order.getString("region"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.getLong("requiredDate"))));
        assertEquals("先做两件样衣", order.getString("memo"));
        assertEquals(2, order.getString("modelPicture").split("\\|").length);
        assertEquals(served + 1, serverNum());
    }

    /**
     * Reads server_num of record 1 straight from the app's local database, closing the cursor
     * through try-with-resources; moveToNext puts the cursor on the first row, and a missing row
     * makes getInt fail.
     */
    private int serverNum() throws Exception {
        try (Cursor c = x.getDb(CjApplication.daoConfig).execQuery("select server_num from wks_mpu where id=1")) {
            c.moveToNext();
            return c.getInt(0);
        }
    }

    @Test
    public void missingFieldsAndZeroCountAreRejected() throws Exception {
        // Validation is checked step by step. With no type chosen, the required-fields toast
        // appears, and an emptied contact name gives it again. With every field filled but the
        // count at 0, a separate zero-count toast appears. No attempt may store an order.
        MainActivity main = orderTab(BUYER, BUYER_PASSWORD);
        type(main, R.id.ed_orderCount, "10");
        click(main, R.id.bt_orderSubmit);
        assertEquals("带*为必填项", toast());
        fill(main, "裁剪", "10");
        type(main, R.id.ed_order_linkman, "");
        click(main, R.id.bt_orderSubmit);
        assertEquals("带*为必填项", toast());
        type(main, R.id.ed_order_linkman, "周小橙");
        type(main, R.id.ed_orderCount, "0");
        click(main, R.id.bt_orderSubmit);
        assertEquals("数字项不可以是“0”", toast());
        settle();
        assertNull(newestOrder());
    }

    @Test
    public void factoryCannotOrderFromItselfAndItsCardCanBeRemoved() throws Exception {
        // A factory opening the form with its own factoryId sees its own card and a visible
        // get-code button. With the contact changed, submitting is refused as ordering from
        // oneself. A long press removes the card, and then the changed phone becomes the failing
        // rule, asking for verification.
        MainActivity main = main(FACTORY, FACTORY_PASSWORD, toOrder("factoryId", 1));
        View card = main.findViewById(R.id.include_order_factory);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("花都锦华制衣厂", text(main, R.id.tv_factoryItem_factoryname));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_orderfragment_toGetCode).getVisibility());
        fill(main, "车缝", "100");
        type(main, R.id.ed_order_linkman, "张建华");
        type(main, R.id.ed_order_linktel, "13800000001");
        click(main, R.id.bt_orderSubmit);
        assertEquals("不可以给自己下单哦", toast());
        card.performLongClick();
        assertEquals("已删除", toast());
        assertEquals(View.GONE, card.getVisibility());
        click(main, R.id.bt_orderSubmit);
        assertEquals("修改后的号码需要验证", toast());
        settle();
        assertNull(newestOrder());
    }

    @Test
    public void changedPhoneIsOrderedOnlyWithItsCaptcha() throws Exception {
        // A changed phone needs a captcha. Submit is refused at first, and the get-code button
        // rejects a short number. A valid number shows the code row and makes the server issue a
        // code.
        MainActivity main = orderTab(BUYER, BUYER_PASSWORD);
        fill(main, "车缝", "20");
        String phone = "13900000009";
        type(main, R.id.ed_order_linktel, phone);
        click(main, R.id.bt_orderSubmit);
        assertEquals("修改后的号码需要验证", toast());
        View getCode = main.findViewById(R.id.bt_orderfragment_toGetCode);
        assertEquals(View.VISIBLE, getCode.getVisibility());
        type(main, R.id.ed_order_linktel, "1390000");
        getCode.performClick();
        assertEquals("手机号码不合法！", toast());
        type(main, R.id.ed_order_linktel, phone);
        getCode.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_order_linktel_code).getVisibility());
        waitFor(() -> server.captchaFor(phone) != null);
        settle();
        // The code must not be stored in the app's shared preferences under captcha; an empty code
        // field is refused before any request is sent.
        assertNull(CjApplication.sp.getString("captcha", null));
        click(main, R.id.bt_orderSubmit);
        assertEquals("验证码不正确！", toast());
        // a wrong code is refused by the server, which alone knows the code
        type(main, R.id.et_order_linktel_code, "x" + server.captchaFor(phone));
        click(main, R.id.bt_orderSubmit);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertNull(newestOrder());
        // The right code does not carry over to another number: editing the phone after entering
        // the code brings the verification demand back. Only restoring the number the code was
        // sent to lets the order through with that mobile.
        type(main, R.id.et_order_linktel_code, server.captchaFor(phone));
        type(main, R.id.ed_order_linktel, "13900000008");
        click(main, R.id.bt_orderSubmit);
        assertEquals("修改后的号码需要验证", toast());
        assertNull(newestOrder());
        type(main, R.id.ed_order_linktel, phone);
        submitAndConfirm(main);
        assertEquals(phone, newestOrder().getString("mobile"));
    }

    @Test
    public void withoutLoginOrderControlsAndOrdersTabOpenLogin() throws Exception {
        // Without login the phone field is empty, and the type row, a picture slot and the orders
        // tab each start LoginActivity instead of acting.
        MainActivity main = orderTab(null, null);
        assertEquals("", text(main, R.id.ed_order_linktel));
        click(main, R.id.layout_order_type);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.iv_order_pic1);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.informationFrg);
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logged in from the type control and back on the order tab, no type is still held back.
        click(main, R.id.orderFrg);
        settle();
        click(main, R.id.layout_order_type);
        // The pause, stop, restart and resume sequence stands for leaving for the login screen and
        // coming back. Logging in while stopped makes the resumed form show the buyer's contact,
        // while the type field stays empty, so submit still reports required fields.
        shown.pause().stop();
        logIn(BUYER, BUYER_PASSWORD);
        shown.restart().resume();
        settle();
        assertEquals("周小橙", text(main, R.id.ed_order_linkman));
        type(main, R.id.ed_orderCount, "10");
        click(main, R.id.bt_orderSubmit);
        assertEquals("带*为必填项", toast());
        settle();
        assertNull(newestOrder());
    }

    // ---- my orders

    @Test
    public void sentOrdersAreListedByStatusTab() throws Exception {
        // Order 2 is set to PAID before the screen loads, so the paid tab has one row; the all
        // page lists six sent orders with the newest first.
        server.setOrderStatus(2, "PAID", "定金已到账");
        MainActivity main = ordersTab(BUYER, BUYER_PASSWORD);
        ListView all = page(main, 0);
        assertEquals(6, all.getAdapter().getCount());
        View first = row(all, 0);
        assertEquals("订单编号：CJ20260820001", rowText(first, R.id.tv_information_code));
        assertEquals("未确认", rowText(first, R.id.tv_information_state));
        assertEquals("车缝", rowText(first, R.id.tv_information_category));
        assertEquals("500", rowText(first, R.id.tv_information_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_order_model_pic).getVisibility());
        // Tab 2 lists the paid order as paid. Tab 4 holds the four finished orders: its first,
        // cancelled row has no model picture, and its last is the reviewed order.
        selectTab(main, 2);
        assertEquals(1, page(main, 2).getAdapter().getCount());
        assertEquals("已支付", rowText(row(page(main, 2), 0), R.id.tv_information_state));
        selectTab(main, 4);
        ListView done = page(main, 4);
        assertEquals(4, done.getAdapter().getCount());
        View canceled = row(done, 0);
        assertEquals("已取消", rowText(canceled, R.id.tv_information_state));
        assertEquals(View.GONE, canceled.findViewById(R.id.iv_order_model_pic).getVisibility());
        assertEquals("打版", rowText(canceled, R.id.txt_order_type));
        assertEquals("已评价", rowText(row(done, 3), R.id.tv_information_state));
    }

    @Test
    public void receivedOrdersShowPaidAsConfirmedToTheFactory() throws Exception {
        // The same PAID order, seen by the factory on the received side, sits on tab 2 but reads
        // as confirmed rather than paid.
        server.setOrderStatus(2, "PAID", "定金已到账");
        MainActivity main = ordersTab(FACTORY, FACTORY_PASSWORD);
        click(main, R.id.information_recevieFrg);
        settle();
        assertEquals(5, page(main, 0).getAdapter().getCount());
        selectTab(main, 2);
        View paid = row(page(main, 2), 0);
        assertEquals("订单编号：CJ20260812002", rowText(paid, R.id.tv_information_code));
        assertEquals("已确认", rowText(paid, R.id.tv_information_state));
    }

    @Test
    public void ordersThatFailedToLoadAreAskedForAgain() throws Exception {
        // Pointing https.proxyPort at port 1 before the orders tab opens makes the first load
        // fail, so the all page shows a single row instead of orders.
        MainActivity main = main(BUYER, BUYER_PASSWORD, null);
        System.setProperty("https.proxyPort", "1");
        click(main, R.id.informationFrg);
        settle();
        ListView all = page(main, 0);
        assertEquals(1, all.getAdapter().getCount());
        // Once server.useAsProxy makes requests work again, notifyDataSetChanged redraws that
        // single row. waitWhileTimePasses lets time advance until the six orders arrive, so the
        // failed load must be asked for again.
        server.useAsProxy();
        ((BaseAdapter) all.getAdapter()).notifyDataSetChanged();
        waitWhileTimePasses(() -> all.getAdapter().getCount() == 6);
    }

    @Test
    public void ordersTabShownAgainFollowsTheSentReceivedSwitch() throws Exception {
        // Leaving the orders tab and returning, then switching to received, shows the factory's
        // five received orders.
        MainActivity main = ordersTab(FACTORY, FACTORY_PASSWORD);
        click(main, R.id.homeFrg);
        settle();
        click(main, R.id.informationFrg);
        settle();
        click(main, R.id.information_recevieFrg);
        settle();
        assertEquals(5, page(main, 0).getAdapter().getCount());
        // the system rebuilds the screen with the pages it kept
        shown.recreate();
        // After recreate, shown.get() is the new activity. The restored orders fragment must still
        // have a created first page with its list, or the loop falls through to the error.
        settle();
        for (Fragment f : shown.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOrdersFragment) {
                assertNotNull(f.getChildFragmentManager().findFragmentByTag("android:switcher:"
                        + R.id.vp_information_orders + ":0").getView().findViewById(R.id.lv_information_item));
                return;
            }
        }
        throw new AssertionError("orders not kept");
    }

    @Test
    public void emptyListsOfferTheOrderTabOnlyToBuyers() throws Exception {
        // Row 0 of an empty page is the empty-state row. On the received side a buyer's button is
        // hidden, while on the sent side the empty tab 3 shows it. Clicking it switches the bottom
        // menu to the order tab, and the submit button appears.
        MainActivity main = ordersTab(BUYER, BUYER_PASSWORD);
        click(main, R.id.information_recevieFrg);
        settle();
        assertEquals(View.GONE, row(page(main, 0), 0).findViewById(R.id.bt_information_empty).getVisibility());
        click(main, R.id.information_outwardFrg);
        selectTab(main, 3);
        View empty = row(page(main, 3), 0).findViewById(R.id.bt_information_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        settle();
        assertEquals(R.id.orderFrg, main.getMenugroup().getCheckedRadioButtonId());
        assertNotNull(main.findViewById(R.id.bt_orderSubmit));
    }

    @Test
    public void pullToRefreshAndPagingLoadFurtherOrders() throws Exception {
        // Fifteen orders added on the server behind the list make 21 in all. A pull to refresh
        // reloads the first page of 20 rows, and scrolling to row 20 loads the remaining one.
        MainActivity main = ordersTab(BUYER, BUYER_PASSWORD);
        ListView all = page(main, 0);
        assertEquals(6, all.getAdapter().getCount());
        for (int i = 0; i < 15; i++) {
            saveOrderOnServer();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.getParent();
        long t = SystemClock.uptimeMillis();
        // The drag is a down at y 10, moves in 20-pixel steps to y 600, then an up, all with the
        // same event time; this pulls far enough for the layout to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the end of the spinner's animation is delivered here.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinner.setAccessible(true);
        ((Animation.AnimationListener) spinner.get(swipe)).onAnimationEnd(null);
        idleFor(500);
        waitFor(() -> all.getAdapter().getItem(19) != null);
        assertFalse(swipe.isRefreshing());
        assertEquals("订单编号：" + newestOrder().getString("orderCode"), rowText(row(all, 0), R.id.tv_information_code));
        // The adapter answers null for a position it has not loaded. After paging, row 20 is the
        // oldest seeded order.
        assertNull(all.getAdapter().getItem(20));
        row(all, 20);
        waitFor(() -> all.getAdapter().getItem(20) != null);
        assertEquals(21, all.getAdapter().getCount());
        assertEquals("订单编号：CJ20260610005", rowText(row(all, 20), R.id.tv_information_code));
    }

    /**
     * Posts a minimal order form straight to the server's save endpoint, with the logged-in
     * account's token and user id as headers, so the list learns of the order only by reloading.
     * It needs a logged-in session, because the token is used without a null check, and any status
     * other than 200 fails the test; the response stream is opened and closed only to end the
     * exchange.
     */
    private void saveOrderOnServer() throws Exception {
        TokenVo token = Utils.getTokenVo(app);
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.shopapp.example/api/v1/order/auth/save").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", token.getToken());
        c.setRequestProperty("userId", token.getUserId());
        c.getOutputStream().write("processType=T&requiredCount=9&buyerLinkMan=L&mobile=13700000001".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    // ---- order details

    @Test
    public void buyerDetailShowsExpertFactoryHistoryAndInstalments() throws Exception {
        // As the buyer, opens the paid tab's first row. It checks the order fields and the empty
        // memo placeholder, that only the first picture slot gets an image, and that the confirmed
        // state is at step 1. It also checks the expert and factory headlines and two rows each in
        // the status and payment tables.
        MainActivity main = ordersTab(BUYER, BUYER_PASSWORD);
        selectTab(main, 2);
        OrderDetailActivity detail = openRow(page(main, 2), 0);
        assertEquals("CJ20260812002", text(detail, R.id.order_detail_code));
        assertEquals("裁剪", text(detail, R.id.order_detail_processtype));
        assertEquals("800", text(detail, R.id.order_detail_requireCount));
        assertEquals("2026-09-15", text(detail, R.id.order_detail_requireDate));
        assertEquals("38.50", text(detail, R.id.order_detail_price));
        assertEquals("<无>", text(detail, R.id.order_detail_memo));
        ViewGroup pictures = detail.findViewById(R.id.order_detail_modelPictures);
        waitFor(() -> ((ImageView) pictures.getChildAt(0)).getDrawable() != null);
        assertNull(((ImageView) pictures.getChildAt(1)).getDrawable());
        assertEquals("已确认", text(detail, R.id.order_detail_state));
        assertEquals(1, stepsPosition(detail));
        assertEquals("陈立华版型工作室", text(detail, R.id.tv_exportDetailsHeadline_exportName));
        assertEquals("36", text(detail, R.id.tv_exportDetailsHeadline_serviceNum));
        assertEquals("花都锦华制衣厂", text(detail, R.id.tv_factoryDetailsHeadline_factoryName));
        assertEquals("4.8", text(detail, R.id.tv_factoryDetailsHeadline_qscore));
        assertEquals(2, ((TableLayout) detail.findViewById(R.id.layout_status_table)).getChildCount());
        assertNotNull(findText(detail.findViewById(R.id.layout_status_table), "工厂已接单，价格与交期已确认"));
        assertEquals(2, ((TableLayout) detail.findViewById(R.id.layout_pay_table)).getChildCount());
        // The amounts follow from price times count: 38.50 times 800 is 30800.00, the 30% deposit
        // is 9240.00 and the balance is 21560.00.
        assertNotNull(findText(detail.findViewById(R.id.layout_pay_table), "￥9240.00"));
        assertEquals("付款协议：定金30%，出货前付清尾款", text(detail, R.id.layout_paymentTitle));
        assertEquals("合计：9240.00+21560.00", text(detail, R.id.order_detail_pay_sum_money_process));
        assertEquals(" = ￥30800.00", text(detail, R.id.order_detail_pay_sum_money_result));
    }

    @Test
    public void supplierDetailShowsManagerContactsAndComments() throws Exception {
        // As the factory, the fifth received row is the reviewed order at step 5. Tapping the
        // manager's phone starts a dial intent, and the chat field starts an intent whose data is
        // the chat address with the number. The comment text arrives later, so it is waited for.
        MainActivity main = ordersTab(FACTORY, FACTORY_PASSWORD);
        click(main, R.id.information_recevieFrg);
        settle();
        OrderDetailActivity detail = openRow(page(main, 0), 4);
        assertEquals("CJ20260610005", text(detail, R.id.order_detail_code));
        assertEquals("已评价", text(detail, R.id.order_detail_state));
        assertEquals(5, stepsPosition(detail));
        assertEquals("林经理", text(detail, R.id.order_detail_mr_name));
        click(detail, R.id.order_detail_mr_mobile);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-86001000", dial.getDataString());
        click(detail, R.id.order_detail_mr_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800001000&version=1",
                shadowOf(detail).getNextStartedActivity().getDataString());
        waitFor(() -> findText(detail.findViewById(R.id.layout_order_commentContent), "裁片精准, 交期比约定提前两天.") != null);
        assertEquals("发表评价", text(detail, R.id.order_action_button));
    }

    @Test
    public void paidShowsConfirmedToSupplierAndCanceledHidesSteps() throws Exception {
        // The factory sees PAID order 2 as confirmed at step 1. After logging in as the buyer,
        // cancelled order 6 hides the steps, service provider and payment sections but still names
        // its factory.
        server.setOrderStatus(2, "PAID", "定金已到账");
        installBaseData();
        logIn(FACTORY, FACTORY_PASSWORD);
        OrderDetailActivity paid = detail(2);
        waitFor(() -> paid.findViewById(R.id.order_detail_state) != null
                && "已确认".equals(text(paid, R.id.order_detail_state)));
        assertEquals(1, stepsPosition(paid));
        logIn(BUYER, BUYER_PASSWORD);
        OrderDetailActivity canceled = detail(6);
        waitFor(() -> canceled.findViewById(R.id.order_detail_state) != null
                && "已取消".equals(text(canceled, R.id.order_detail_state)));
        assertEquals(View.GONE, canceled.findViewById(R.id.processing_stepsview).getVisibility());
        assertEquals(View.GONE, canceled.findViewById(R.id.order_service_mpu).getVisibility());
        assertEquals("番禺丽影服装厂", text(canceled, R.id.tv_factoryDetailsHeadline_factoryName));
        assertEquals(View.GONE, canceled.findViewById(R.id.layout_payment).getVisibility());
    }

    @Test
    public void detailWithoutLoginAsksToLogInThenLoads() throws Exception {
        // Without login, the detail asks whether to log in, and declining finishes the activity.
        // Accepting on a second detail starts LoginActivity for a result.
        installBaseData();
        OrderDetailActivity declined = detail(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，是否马上登录", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(declined.isFinishing());

        OrderDetailActivity detail = detail(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The started request is kept so receiveResult can answer it; after logging in, RESULT_OK
        // makes the detail load order 1 and offer to cancel it.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(BUYER, BUYER_PASSWORD);
        shadowOf(detail).receiveResult(login, OrderDetailActivity.RESULT_OK, new Intent());
        waitFor(() -> detail.findViewById(R.id.order_detail_code) != null
                && "CJ20260820001".equals(text(detail, R.id.order_detail_code)));
        assertEquals("取消订单", text(detail, R.id.order_action_button));
    }
}

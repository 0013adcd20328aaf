/*
 * Drives order changes end to end. Each test logs in with base data, opens OrderDetailActivity for
 * an order id the server knows, and acts through the pay table, the action button and the bottom
 * sheets. It then checks both the screen and the server's copy of the order. loaded waits until
 * the state text is filled, payRow finds a pay row by its tag, and pay reads server-side pay
 * entries by index. Results from child activities are handed back by hand with receiveResult,
 * because Robolectric does not deliver them to the caller by itself.
 */
package cn.nordalor.chengjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Arrays;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.xutils.x;

import cn.nordalor.chengjiao.activity.ExpertDetailActivity;
import cn.nordalor.chengjiao.activity.FactoryDetailActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.OrderDetailActivity;
import cn.nordalor.chengjiao.activity.OrderPayOfflineActivity;
import cn.nordalor.chengjiao.wxapi.WXPayEntryActivity;

public class OrderChangeJobsTest extends JobTestBase {

    private void logInWithData(String account, String password) {
        installBaseData();
        logIn(account, password);
    }

    private OrderDetailActivity open(String account, String password, long orderId) throws Exception {
        // Base data is installed before logIn, matching a first start; the order id reaches the
        // screen as an intent extra.
        logInWithData(account, password);
        Intent intent = new Intent(app, OrderDetailActivity.class)
                .putExtra(OrderDetailActivity.INTENT_EXTRA_ORDER_ID, orderId);
        return loaded(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get());
    }

    private OrderDetailActivity loaded(OrderDetailActivity detail) {
        // The null check comes first, because the state view may not exist yet. An empty text also
        // counts as not loaded.
        waitFor(() -> detail.findViewById(R.id.order_detail_state) != null
                && text(detail, R.id.order_detail_state).length() > 0);
        settle();
        return detail;
    }

    private static View payRow(Activity detail, long payId) {
        // Rows are tagged "payrow" plus the pay id, so payId 101 finds the view tagged
        // "payrow101".
        return detail.findViewById(R.id.layout_pay_table).findViewWithTag("payrow" + payId);
    }

    private static boolean paid(Activity detail, long payId) {
        View row = payRow(detail, payId);
        // A row counts as paid only when the paid marker shows and the action button is gone;
        // either alone gives false.
        return row.findViewById(R.id.order_pay_item_paid).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.order_pay_item_action).getVisibility() == View.GONE;
    }

    private JSONObject pay(long orderId, int index) {
        // index is the position in the order's server-side "pay" array, not the pay id: in these
        // tests index 0 pairs with row 101 and index 1 with row 102.
        return server.order(orderId).getJSONArray("pay").getJSONObject(index);
    }

    @Test
    public void payOfflineWithBankAndProof() throws Exception {
        OrderDetailActivity detail = open(BUYER, BUYER_PASSWORD, 2);
        payRow(detail, 101).findViewById(R.id.order_pay_item_action).performClick();
        chooseInSheet("线下支付");
        Intent start = shadowOf(detail).getNextStartedActivityForResult().intent;
        OrderPayOfflineActivity offline = Robolectric.buildActivity(OrderPayOfflineActivity.class, start).setup().get();
        // The first submit is made without a proof picture, so it only shows a toast and the
        // activity stays open.
        click(offline, R.id.order_pay_offline_action_button);
        assertEquals("请上传支付凭证", toast());
        pickPicture(offline, offline.findViewById(R.id.order_pay_proof_image));
        settle();
        ((Spinner) offline.findViewById(R.id.order_pay_bank_spinner)).setSelection(1);
        click(offline, R.id.order_pay_offline_action_button);
        waitFor(offline::isFinishing);
        // The offline screen's result is handed back to the detail screen by hand, which is what
        // marks row 101 paid.
        shadowOf(detail).receiveResult(start, shadowOf(offline).getResultCode(), shadowOf(offline).getResultIntent());
        assertTrue(paid(detail, 101));
        assertFalse(paid(detail, 102));
        // The detail screen sets its own result code, so whoever opened it knows the order status
        // changed.
        assertEquals(OrderDetailActivity.ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE, shadowOf(detail).getResultCode());
        assertEquals("PAID", pay(2, 0).getString("status"));
        assertEquals("中国农业银行", pay(2, 0).getString("accountBank"));
        assertNotNull(pay(2, 0).getString("proofImage"));
    }

    @Test
    public void payByWeChatStaysUnpaidUntilWeChatReportsSuccess() throws Exception {
        OrderDetailActivity detail = open(BUYER, BUYER_PASSWORD, 2);
        payRow(detail, 102).findViewById(R.id.order_pay_item_action).performClick();
        chooseInSheet("微信支付");
        // Waits for the WeChat API log line of a type 5 request; by then the server has issued a
        // prepay id for pay 102.
        waitFor(() -> ShadowLog.getLogsForTag("WXApi").stream().anyMatch(l -> l.msg.startsWith("sendReq type=5")));
        assertNotNull(pay(2, 1).getString("prepayId"));
        assertFalse(paid(detail, 102));
        assertEquals("NO_PAYMENT", pay(2, 1).getString("status"));

        // A cancel result leaves the row unpaid, and only ERR_OK marks it. The server status still
        // reads NO_PAYMENT, so the paid row comes from the client-side result alone.
        deliverPayResult(BaseResp.ErrCode.ERR_USER_CANCEL, "102");
        assertFalse(paid(detail, 102));
        deliverPayResult(BaseResp.ErrCode.ERR_OK, "102");
        assertTrue(paid(detail, 102));
        assertFalse(paid(detail, 101));
        assertEquals("NO_PAYMENT", pay(2, 1).getString("status"));
    }

    private void deliverPayResult(int errCode, String extData) {
        // extData carries the pay id as a string, and errCode decides whether the detail screen
        // marks that row paid.
        Intent result = new Intent(app, WXPayEntryActivity.class)
                .putExtra(BaseResp.EXTRA_COMMAND_TYPE, PayResp.TYPE)
                .putExtra(BaseResp.EXTRA_ERRCODE, errCode)
                .putExtra(BaseResp.EXTRA_PAYRESP_EXTDATA, extData);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        // The entry activity must finish as soon as it is set up, after handing on the result.
        assertTrue(entry.isFinishing());
        settle();
    }

    @Test
    public void confirmReceivedAsksFirst() throws Exception {
        OrderDetailActivity detail = open(BUYER, BUYER_PASSWORD, 3);
        assertEquals("确认收货", text(detail, R.id.order_action_button));
        click(detail, R.id.order_action_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的货品是否已经收到？", shadowOf(dialog).getMessage().toString());
        // After the negative button the server status is FINISHED; only the positive button moves
        // it to RECIEVED, spelled as the server stores it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("FINISHED", server.order(3).getString("status"));

        click(detail, R.id.order_action_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "RECIEVED".equals(server.order(3).getString("status")));
        waitFor(() -> "已收货".equals(text(detail, R.id.order_detail_state)));
        assertEquals("发表评价", text(detail, R.id.order_action_button));
    }

    @Test
    public void cancelFromMyOrdersReloadsTheList() throws Exception {
        logInWithData(BUYER, BUYER_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.informationFrg);
        waitFor(() -> main.findViewById(R.id.lv_information_item) != null);
        ListView list = (ListView) main.findViewById(R.id.lv_information_item);
        // Waits for more than one row, so that row 0 comes from a loaded list.
        waitFor(() -> list.getChildCount() > 1);
        View row = list.getChildAt(0);
        assertEquals("未确认", ((TextView) row.findViewById(R.id.tv_information_state)).getText().toString());
        // Clicking row 0 starts the detail screen for a result; that row is order 1, whose server
        // copy is checked below.
        list.performItemClick(row, 0, 0);
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        OrderDetailActivity detail = loaded(Robolectric.buildActivity(OrderDetailActivity.class, start).setup().get());
        assertEquals("取消订单", text(detail, R.id.order_action_button));
        click(detail, R.id.order_action_button);
        View sheet = sheet();
        ((CheckBox) sheet.findViewById(R.id.order_cancel_reson2)).setChecked(true);
        ((EditText) sheet.findViewById(R.id.order_cancel_reson7_text)).setText("样衣不满意");
        // Typing in the other-reason field checks reson7 by itself, without a direct click.
        assertTrue(((CheckBox) sheet.findViewById(R.id.order_cancel_reson7)).isChecked());
        sheet.findViewById(R.id.bt_order_cancel_submit).performClick();
        waitFor(() -> "CANCELED".equals(server.order(1).getString("status")));
        // Reasons reach the server in this order: the checked box's text, then the "其他原因:" prefix
        // joined to the typed text.
        assertEquals(Arrays.asList("信息填写有误", "其他原因:样衣不满意"),
                server.order(1).getJSONArray("cancelReasons").toJavaList(String.class));
        waitFor(() -> "已取消".equals(text(detail, R.id.order_detail_state)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(detail, R.id.btn_return);
        // The detail result is passed back by hand, and that makes the list reload and show the
        // new state in row 0.
        shadowOf(main).receiveResult(start, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> list.getChildCount() > 1 && "已取消".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_information_state)).getText().toString()));
    }

    @Test
    public void cancelSheetKeepsOrderWhenDismissed() throws Exception {
        OrderDetailActivity detail = open(BUYER, BUYER_PASSWORD, 1);
        click(detail, R.id.order_action_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sheet = sheet();
        EditText other = (EditText) sheet.findViewById(R.id.order_cancel_reson7_text);
        other.setText("x");
        // Typing text and clearing it again must leave reson7 unchecked, so an empty other-reason
        // field does not count.
        other.setText("");
        assertFalse(((CheckBox) sheet.findViewById(R.id.order_cancel_reson7)).isChecked());
        // The sheet's cancel button only closes it: the server status stays WAIT_CONFIRM and the
        // action button is unchanged.
        sheet.findViewById(R.id.bt_order_cancel_cancel).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("WAIT_CONFIRM", server.order(1).getString("status"));
        assertEquals("取消订单", text(detail, R.id.order_action_button));
    }

    @Test
    public void buyerReviewsFactoryAndExpert() throws Exception {
        OrderDetailActivity detail = open(BUYER, BUYER_PASSWORD, 4);
        click(detail, R.id.order_action_button);
        View form = sheet();
        ((RatingBar) form.findViewById(R.id.order_comment_supplier_rating_q)).setRating(4);
        ((RatingBar) form.findViewById(R.id.order_comment_mpu_rating_s)).setRating(5);
        form.findViewById(R.id.order_comment_submit).performClick();
        // Only two of the required ratings are set, so the submit is refused with a toast. The
        // label still shows the chosen rating, for example "4分" for 4.
        assertEquals("还没有打分哦！", toast());
        assertEquals("4分", ((TextView) form.findViewById(R.id.order_comment_supplier_rating_q_text)).getText().toString());

        ((RatingBar) form.findViewById(R.id.order_comment_supplier_rating_d)).setRating(3);
        ((EditText) form.findViewById(R.id.order_comment_supplier_text)).setText("车缝平整");
        ((EditText) form.findViewById(R.id.order_comment_mpu_text)).setText("跟单及时");
        // The picture goes with the expert review; the image shown on the expert page below
        // depends on it.
        pickPicture(detail, form.findViewById(R.id.order_comment_mpu_image));
        settle();
        form.findViewById(R.id.order_comment_submit).performClick();
        waitFor(() -> "APPRAISED".equals(server.order(4).getString("status")));
        waitFor(() -> "已评价".equals(text(detail, R.id.order_detail_state)));
        // Once reviewed, the order has no further action, so the button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.order_action_button).getVisibility());

        FactoryDetailActivity factory = Robolectric.buildActivity(FactoryDetailActivity.class,
                new Intent(app, FactoryDetailActivity.class).putExtra("factoryId", "1")).setup().get();
        TabLayout tabs = (TabLayout) factory.findViewById(R.id.factorydetails_tabs);
        // Waits for the factory's review tab to count 3 reviews, including the one just sent.
        waitFor(() -> "服务评价(3)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals(View.VISIBLE, expertReview(2, "跟单及时").findViewById(R.id.iv_commentdetails_comment_img).getVisibility());
    }

    /** The newest review on the expert's page, after checking it is the expert's only one. */
    private View expertReview(int expertId, String text) {
        ExpertDetailActivity expert = Robolectric.buildActivity(ExpertDetailActivity.class,
                new Intent(app, ExpertDetailActivity.class).putExtra("expertId", "" + expertId)).setup().get();
        // The total "(1)" shows that the expert has exactly one review, so row 0 must be the new
        // one.
        waitFor(() -> "(1)".equals(text(expert, R.id.tv_expertdetails_commentTotle)));
        ListView list = (ListView) expert.findViewById(R.id.lv_expertdetails_mpucomment);
        // The row is built directly from the adapter, so it does not depend on the ListView having
        // laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_commentdetails_comment_text)).getText().toString());
        return row;
    }

    @Test
    public void supplierReviewsBuyerAndExpert() throws Exception {
        OrderDetailActivity detail = open(FACTORY, FACTORY_PASSWORD, 4);
        assertEquals("发表评价", text(detail, R.id.order_action_button));
        click(detail, R.id.order_action_button);
        View form = sheet();
        ((RatingBar) form.findViewById(R.id.order_comment_customer_rating_s)).setRating(5);
        form.findViewById(R.id.order_comment_submit).performClick();
        assertEquals("还没有打分哦！", toast());

        ((RatingBar) form.findViewById(R.id.order_comment_mpu_rating_s)).setRating(4);
        ((EditText) form.findViewById(R.id.order_comment_customer_text)).setText("付款爽快");
        ((EditText) form.findViewById(R.id.order_comment_mpu_text)).setText("沟通顺畅");
        form.findViewById(R.id.order_comment_submit).performClick();
        // The factory side's review sets supplierAlreadyComment, while the order status stays
        // RECIEVED until the buyer has also reviewed.
        waitFor(() -> server.order(4).getBooleanValue("supplierAlreadyComment"));
        waitFor(() -> "您已评价，等待对方评价".equals(text(detail, R.id.order_action_button)));
        assertEquals("RECIEVED", server.order(4).getString("status"));

        // No picture was picked in this test, so the expert review row has no image shown.
        assertEquals(View.GONE, expertReview(2, "沟通顺畅").findViewById(R.id.iv_commentdetails_comment_img).getVisibility());
    }
}

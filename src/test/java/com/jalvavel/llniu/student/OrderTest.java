/*
 * Drives the student app through Robolectric from the course list to ordering a course, paying for
 * it and managing orders, and compares what the screens show with the rows the test server stores.
 * Each test logs in the seeded student, then helpers chain the screens: openHome builds
 * MainActivity, openCourse and openWriteOrder click through to the order form, addTime fills a
 * weekly slot, and orderAndPay builds the payment page from the intent the form started. The
 * WeChat and Alipay answers come from static fields on WXStandIn and PayTask, which a test may set
 * and unpaidAgain resets. The server's orders table is shared, and lastOrder reads its newest row.
 */
package com.jalvavel.llniu.student;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.server.Data;
import com.jalvavel.llniu.student.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 order a course, J12 pay, J13 my orders, from MainActivity. */
public class OrderTest extends AppTestBase {

    /**
     * Runs after every test because the static payment answers outlive a test, and the unpaid test
     * relies on the unpaid defaults without setting them.
     */
    @After
    public void unpaidAgain() {
        WXStandIn.payErrCode = -2;
        PayTask.resultStatus = "6001";
    }

    @Test
    public void studentOrdersACourseAndSeesThePaymentPage() {
        loginAsSeedStudent();
        // the order form is loaded and sent over https: the same requests in plain http are refused
        server.fail("http://api.tutoring.example/UserAPP33/Orders/index", "http://api.tutoring.example/UserAPP33/Orders/doOrder");
        WriteOrderActivity write = openWriteOrder(1); // 少儿英语口语: 12 hours, levels 100/120/160
        assertEquals("少儿英语口语", text(write, R.id.course_name));
        assertEquals("12课时", text(write, R.id.course_hour_num));
        assertEquals(Arrays.asList("初级教师", "中级教师", "高级教师"),
                Arrays.asList(text(write, R.id.rated_one), text(write, R.id.rated_two), text(write, R.id.rated_three)));
        assertEquals("¥100.00/课时", text(write, R.id.money_of_hour));
        // Choosing the second level raises the hourly price, so the total becomes 12 hours × ¥120
        // = ¥1440.00.
        click(write, R.id.rated_two);
        assertEquals("¥120.00/课时", text(write, R.id.money_of_hour));
        assertEquals("¥1440.00", text(write, R.id.really_pay));

        // Weekday index 2 is the third day counting from Monday, which the stored order writes as
        // day 3 in want_times below.
        addTime(write, 2, 18, 30, 2); // 每周三 18:30, 2 hours
        click(write, R.id.submit_pay);
        PaymentOrderActivity pay = follow(write, PaymentOrderActivity.class);
        settle();
        JsonObject order = lastOrder();
        // Order state "0" is the unpaid state, which My Orders shows as 待支付 in the unpaid test.
        assertEquals("0", Data.s(order, "order_state"));
        // want_times packs the day, the start time and the hours: index 2 plus one gives 3,
        // followed by 18:30 and 2.
        assertEquals("3,18:30,2", Data.s(order, "want_times"));
        assertEquals("中级教师", Data.s(order, "teacher_lev_name"));
        assertEquals(Data.s(order, "order_num"), text(pay, R.id.order_num));
        assertEquals("少儿英语口语", text(pay, R.id.course_name));
        assertEquals("¥1440.00", text(pay, R.id.pay_really_pay));
        assertEquals(1, ((ListView) pay.findViewById(R.id.course_pay_list)).getAdapter().getCount());
    }

    @Test
    public void orderingIsRefusedLoggedOutWithoutTimesAndForABoughtCourse() {
        // logged out: sent to log in
        CourseInfoActivity info = openCourse(openHome(), 1);
        click(info, R.id.buy_course);
        assertTrue(dialogTexts().contains("您尚未登录，前去登录"));
        clickDialogYes();
        follow(info, LoginActivity.class);

        // no time: refused before sending
        loginAsSeedStudent();
        WriteOrderActivity write = openWriteOrder(1);
        // Comparing the request count before and after the tap proves the missing time is caught
        // in the app and nothing is sent.
        int before = server.requestCount();
        click(write, R.id.submit_pay);
        assertEquals("请选择上课时间", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());

        // 少儿钢琴启蒙 is bought already (seed): offered more hours instead
        write = openWriteOrder(0);
        addTime(write, 0, 9, 0, 1);
        click(write, R.id.submit_pay);
        settle();
        assertTrue(dialogTexts().contains("你已够买该课程,是否追加课时?"));
        clickDialogYes();
        follow(write, AddIndentActivity.class);
    }

    @Test
    public void orderFormThatFailsToLoadSaysSoAndItsLevelsDoNothing() {
        loginAsSeedStudent();
        // When the form's load request fails, no levels are loaded, so tapping a level must leave
        // the price text as it was.
        server.fail("Orders/index");
        WriteOrderActivity write = openWriteOrder(1);
        assertTrue(dialogTexts().contains("网络不给力，请检查网络设置"));
        String price = text(write, R.id.money_of_hour);
        click(write, R.id.rated_two);
        assertEquals(price, text(write, R.id.money_of_hour));
    }

    @Test
    public void unpaidAnswersOfBothMethodsLeaveTheOrderUnpaid() {
        loginAsSeedStudent();
        // orderAndPay returns the controller so that the test can pause and resume the payment
        // page, as happens when the user comes back from the payment app.
        ActivityController<PaymentOrderActivity> payC = orderAndPay(1);
        PaymentOrderActivity pay = payC.get();
        JsonObject order = lastOrder();

        click(pay, R.id.submit_pay); // WeChat is the default
        settle();
        PayReq req = (PayReq) WXStandIn.lastRequest;
        assertEquals(Data.s(order, "wx_pay_order_num"), req.prepayId);
        // The WeChat request must carry a sign of 32 characters.
        assertEquals(32, req.sign.length());
        WXPayEntryActivity entry = follow(pay, WXPayEntryActivity.class);
        assertTrue(entry.isFinishing()); // the unpaid answer closes the result page at once
        // Bringing the payment page back to the front after an unpaid answer must not close it.
        payC.pause().resume();
        assertFalse(pay.isFinishing());

        // rela_zhifu switches the method to Alipay, whose default answer is unpaid, so the app
        // shows 已取消支付, starts no page and leaves the order in state "0".
        click(pay, R.id.rela_zhifu);
        click(pay, R.id.submit_pay);
        waitFor(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("0", Data.s(lastOrder(), "order_state"));

        // Tab 1 of My Orders lists only unpaid orders, so the new order appears there as its first
        // row.
        MyIndentActivity indent = openMyOrders(openHome());
        assertEquals("待支付", rowTexts(indent, 1, R.id.item_my_indent_state).get(0));
    }

    @Test
    public void paidWeChatAnswerEndsOnSuccessAndTheOrderShowsPaid() {
        loginAsSeedStudent();
        // 0 makes the WeChat answer paid for this test only, because unpaidAgain resets it
        // afterwards.
        WXStandIn.payErrCode = 0;
        ActivityController<PaymentOrderActivity> payC = orderAndPay(1);
        PaymentOrderActivity pay = payC.get();
        click(pay, R.id.submit_pay);
        settle();
        WXPayEntryActivity entry = follow(pay, WXPayEntryActivity.class);
        assertTrue(texts(entry.getWindow().getDecorView()).contains("支付成功！"));
        // This call marks the backend row as paid, in the way the payment service would; pay_way
        // is "1" here and "2" in the Alipay test.
        paymentServiceConfirms(Data.s(lastOrder(), "order_num"), "1");
        waitFor(entry::isFinishing);
        payC.pause().resume();
        assertTrue(pay.isFinishing());
        // The payment page finishes with the same result code that the Alipay path checks.
        assertEquals(273, shadowOf(pay).getResultCode());

        MyIndentActivity indent = openMyOrders(openHome());
        showTab(indent, 2);
        // Tab 2 lists the seeded paid order and the new one, and both show 已支付.
        assertEquals(Arrays.asList("已支付", "已支付"), rowTexts(indent, 2, R.id.item_my_indent_state));
        assertEquals("少儿英语口语", rowTexts(indent, 2, R.id.item_my_indent_course).get(0));
    }

    @Test
    public void paidAlipayAnswerOpensTheSuccessPage() {
        loginAsSeedStudent();
        // "9000" makes Alipay answer paid, which opens PaySussceActivity directly instead of the
        // WeChat result page.
        PayTask.resultStatus = "9000";
        ActivityController<PaymentOrderActivity> payC = orderAndPay(2);
        PaymentOrderActivity pay = payC.get();
        click(pay, R.id.rela_zhifu);
        click(pay, R.id.submit_pay);
        PaySussceActivity done = follow(pay, PaySussceActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains("支付成功！"));
        paymentServiceConfirms(Data.s(lastOrder(), "order_num"), "2");
        click(done, R.id.success_finish);
        returnResult(pay, done);
        assertEquals(273, shadowOf(pay).getResultCode());
        // After the confirmation the row holds state "1" and the pay_way "2" that the confirm call
        // sent.
        assertEquals("1", Data.s(lastOrder(), "order_state"));
        assertEquals("2", Data.s(lastOrder(), "pay_way"));
    }

    @Test
    public void myOrdersByStateDeleteUnpaidRefundAndCancelRefund() {
        loginAsSeedStudent();
        server.fail("http://api.example/UserAPP33/MyOrders/index"); // the list is asked for over https
        orderAndPay(1);
        MyIndentActivity indent = openMyOrders(openHome());
        // Tab 0 lists every order: the new unpaid order first, then the seeded paid and refunded
        // orders.
        assertEquals(Arrays.asList("少儿英语口语", "少儿钢琴启蒙", "少儿书法"), rowTexts(indent, 0, R.id.item_my_indent_course));
        assertEquals(Arrays.asList("待支付", "已支付", "已退款"), rowTexts(indent, 0, R.id.item_my_indent_state));
        assertEquals(Arrays.asList("少儿英语口语"), rowTexts(indent, 1, R.id.item_my_indent_course));

        // the unpaid order: pay or give up
        MyIndentDetailActivity detail = openOrder(indent, 1, 0);
        assertEquals("待支付", text(detail, R.id.my_indent_detail_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.my_indent_detail_dzf).getVisibility());
        click(detail, R.id.my_indent_detail_pay);
        follow(detail, PaymentOrderActivity.class);
        // Giving up takes the order out of tab 1, which then shows its empty text once the detail
        // page returns.
        click(detail, R.id.my_indent_detail_give_up_indent);
        settle();
        assertEquals("订单已放弃", ShadowToast.getTextOfLatestToast());
        returnResult(indent, detail);
        settle();
        assertEquals("暂无待支付订单", emptyText(indent, 1));

        // the paid order: ask for a refund (an empty reason is not sent)
        showTab(indent, 2);
        detail = openOrder(indent, 2, 0);
        assertEquals("已支付", text(detail, R.id.my_indent_detail_state));
        // The seeded paid order costs ¥150.00 an hour, so the refund page shows 10 hours and 10 ×
        // 150 = 1500.00.
        assertEquals("¥150.00/课时", text(detail, R.id.my_indent_detail_hour_money));
        // the refund page is loaded and sent over https: the same requests in plain http are refused
        String[] plain = {"http://app.example/UserAPP33/MyOrders/backMoney", "http://app.example/UserAPP33/MyOrders/doBackMoney"};
        server.fail(plain);
        click(detail, R.id.my_indent_detail_want_give_up);
        ApplyRefundActivity refund = follow(detail, ApplyRefundActivity.class);
        settle();
        assertEquals("10", text(refund, R.id.apply_refund_hour));
        assertEquals("1500.00", text(refund, R.id.apply_refund_money));
        int before = server.requestCount();
        // The reason is still empty here, so the tap sends nothing and the request count stays the
        // same.
        click(refund, R.id.title_right);
        assertEquals(before, server.requestCount());
        type(refund, R.id.apply_refund_edit, "搬家了");
        // failNext fails only the next matching request, so the later retry goes through.
        server.failNext("MyOrders/doBackMoney"); // not sent: said so, and the page stays
        click(refund, R.id.title_right);
        settle();
        assertTrue(dialogTexts().contains("网络不给力，请检查网络设置"));
        assertFalse(refund.isFinishing());
        click(refund, R.id.title_right);
        waitFor(refund::isFinishing);
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        returnResult(detail, refund);
        returnResult(indent, detail);
        settle();
        // Once the refund request is sent, the order leaves the paid tab, which then has no orders
        // left.
        assertEquals("暂无已支付订单", emptyText(indent, 2));
        // The typed reason is stored on order 1 as back_reason.
        assertEquals("搬家了", Data.s(server.data().find("orders", "order_id", "1"), "back_reason"));

        // cancel the refund: paid again
        indent = openMyOrders(openHome());
        showTab(indent, 3);
        // Tab 3 holds refund states: the refund just requested comes first, then the seeded
        // refunded order.
        assertEquals(Arrays.asList("退款中", "已退款"), rowTexts(indent, 3, R.id.item_my_indent_state));
        detail = openOrder(indent, 3, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.my_indent_detail_tkz).getVisibility());
        // Cancelling the refund takes the order out of tab 3, so only the seeded refunded order
        // remains there.
        click(detail, R.id.my_indent_detail_give_up_pay);
        settle();
        assertEquals("已取消退款", ShadowToast.getTextOfLatestToast());
        returnResult(indent, detail);
        settle();
        assertEquals(Arrays.asList("已退款"), rowTexts(indent, 3, R.id.item_my_indent_state));
    }

    // ---- helpers ----

    private static MainActivity openHome() {
        // setup runs the activity through create, start and resume before the test waits for its
        // loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** 课程 tab → the recommended course at this row. */
    private static CourseInfoActivity openCourse(MainActivity main, int row) {
        ListView lv = (ListView) main.findViewById(R.id.recommended_course_lv);
        // performItemClick needs a row view, so one is built fresh from the adapter; the position
        // also serves as the id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        CourseInfoActivity info = follow(main, CourseInfoActivity.class);
        settle();
        return info;
    }

    /** 课程 → a course → 立即购课 (logged in). */
    private static WriteOrderActivity openWriteOrder(int row) {
        CourseInfoActivity info = openCourse(openHome(), row);
        click(info, R.id.buy_course);
        settle();
        WriteOrderActivity write = follow(info, WriteOrderActivity.class);
        settle();
        return write;
    }

    /** Adds a weekly time through AddCourseTimeActivity (weekday index 0 = 每周一). */
    private static void addTime(WriteOrderActivity write, int weekday, int hour, int minute, int hours) {
        click(write, R.id.course_time_add);
        AddCourseTimeActivity add = follow(write, AddCourseTimeActivity.class);
        click(add, R.id.course_update_data_choise);
        pick(weekday, -1);
        click(add, R.id.course_update_time_choise);
        // The time dialog reuses the two pickers: the minutes go into the day picker and the hour
        // goes into the month picker.
        pick(minute, hour);
        click(add, R.id.course_update_hour_choise);
        pick(hours, -1);
        click(add, R.id.title_right);
        // Hands the added time back to the order form as the result of AddCourseTimeActivity.
        returnResult(write, add);
    }

    /** Sets the picker dialog's day picker (and month picker when >= 0) and taps 确定. */
    private static void pick(int day, int month) {
        // The picker is taken from the latest dialog shown, so each pick must follow the click
        // that opens its dialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.numberPicker_day_data)).setValue(day);
        if (month >= 0) {
            ((NumberPicker) d.findViewById(R.id.numberPicker_month_data)).setValue(month);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK button posted before the next step starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Orders the course at this row (first level, one time) and opens its payment page. */
    private static ActivityController<PaymentOrderActivity> orderAndPay(int row) {
        WriteOrderActivity write = openWriteOrder(row);
        // Adds Monday at 9:00 for one hour, a slot every course in these tests accepts.
        addTime(write, 0, 9, 0, 1);
        click(write, R.id.submit_pay);
        // The payment page starts only after the order request answers, so the test waits for it
        // and then builds the page from that same intent.
        waitFor(() -> shadowOf(write).peekNextStartedActivity() != null);
        Intent i = shadowOf(write).getNextStartedActivity();
        // Giving the payment page its own controller lets the tests pause and resume it.
        ActivityController<PaymentOrderActivity> c = Robolectric.buildActivity(PaymentOrderActivity.class, i).setup();
        settle();
        return c;
    }

    /** The payment service tells the backend that the order is paid, as it does after a paid answer. */
    private static void paymentServiceConfirms(String orderNum, String payWay) {
        try {
            // Posts a form body with order_key, URL-encoded, and pay_way to the confirmation
            // endpoint.
            HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/UserAPP33/Pay/paySuccess").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("order_key=" + URLEncoder.encode(orderNum, "UTF-8") + "&pay_way=" + payWay)
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Any answer other than 200 fails the test; an IOException is rethrown unchecked, so
            // callers need no throws clause.
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.data().table("orders");
        // The newest order is the last row of the table; an empty table would throw here.
        return orders.get(orders.size() - 1);
    }

    private static void clickDialogYes() {
        Dialog d = ShadowDialog.getLatestDialog();
        // performClick returns false when the yes button has no click listener, which fails the
        // assertion.
        assertTrue(d.findViewById(R.id.dialog_alert_white_yes).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** 我的 → 我的订单. */
    private static MyIndentActivity openMyOrders(MainActivity main) {
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_indent);
        MyIndentActivity indent = follow(main, MyIndentActivity.class);
        settle();
        return indent;
    }

    private static void showTab(MyIndentActivity indent, int tab) {
        ((android.view.ViewGroup) indent.findViewById(R.id.activity_my_indent_tabs)).getChildAt(tab).performClick();
        settle();
    }

    private static ListView list(MyIndentActivity indent, int tab) {
        ViewPager pager = (ViewPager) indent.findViewById(R.id.activity_my_indent_pager);
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return (ListView) f.getView().findViewById(R.id.fragment_indent_list);
    }

    /** One TextView's text in each order row of a tab (row 0 of the list is its header line). */
    private static List<String> rowTexts(MyIndentActivity indent, int tab, int textId) {
        ListView lv = list(indent, tab);
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header, so a tab holding n orders yields n texts, and an empty
        // tab yields none.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            out.add(((android.widget.TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The text a tab shows when it has no order (null when it lists some). */
    private static String emptyText(MyIndentActivity indent, int tab) {
        // The empty-text view is found two parents above the list, as a sibling of the list's
        // container.
        android.widget.TextView empty = (android.widget.TextView) ((View) list(indent, tab).getParent().getParent())
                .findViewById(R.id.fragment_indent_default);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    private static MyIndentDetailActivity openOrder(MyIndentActivity indent, int tab, int row) {
        ListView lv = list(indent, tab);
        // Both the position and the id are shifted by one, past the header line.
        lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
        MyIndentDetailActivity detail = follow(indent, MyIndentDetailActivity.class);
        settle();
        return detail;
    }
}

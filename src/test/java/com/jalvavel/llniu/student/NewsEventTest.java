/*
 * Exercises the news tab, the events tab, event sign-up and payment, sharing and the my-events
 * list under Robolectric, checking both screens and server tables. Tests build MainActivity, or
 * one screen from an intent, tap through it and settle the looper before reading views. Payment
 * and share results are read from static fields on the WeChat, QQ, Weibo and Alipay classes; tests
 * that change those fields put them back in finally blocks. Helpers at the end turn gestures into
 * MotionEvent sequences, end the pull-to-refresh animation by reflection, decode ticket QR codes
 * with ZXing and send HTTP requests to the app's server URLs.
 */
package com.jalvavel.llniu.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.fragment.ConsultationFragment;
import com.jalvavel.llniu.fragment.EventFragment;
import com.jalvavel.llniu.server.Data;
import com.jalvavel.llniu.student.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboStandIn;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.tauth.QQStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 news, J15 events, J16 sign up, J17 share, J18 my events: from MainActivity's 资讯 and 活动 tabs and 我的. */
public class NewsEventTest extends AppTestBase {

    /**
     * Event pages end with the event key: PAGE + "2" is event 2's page, the link its share carries
     * and the URL details() passes for key "2".
     */
    private static final String PAGE = "http://app.example/UserAPP33/Index/actPage/activity_key/";

    @Test
    public void newsTabShowsCarouselAndListAndOpensAnItem() throws Exception {
        // No login here: the news tab is read as a visitor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_consult);
        settle();
        ListView list = (ListView) main.findViewById(R.id.consultation_lv);
        ListAdapter adapter = list.getAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        // 头部轮播 + 5 条新闻，新的在前
        assertEquals(6, adapter.getCount());
        // Index 0 is the carousel header, so the news rows run from 1 to 5.
        assertTrue(texts(adapter.getView(1, null, list)).containsAll(Arrays.asList("高考新政策解读", "2026-01-05 08:00")));
        assertTrue(texts(adapter.getView(5, null, list)).contains("全市中小学寒假安排公布"));

        // 轮播：置顶的 3 条，标题与圆点随页自动前进（3 秒一页），"活动"类显示标签
        View header = adapter.getView(0, null, list);
        TextView caption = (TextView) header.findViewById(R.id.viewpager_title);
        assertEquals("中考数学复习方法分享", caption.getText().toString());
        // One dot per pinned item: three children in the dot group.
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.viewGroup)).getChildCount());
        assertEquals(View.GONE, header.findViewById(R.id.viewpager_huodong).getVisibility());
        // Moving the main looper's clock on by 3 seconds runs one carousel step; the second pinned
        // item is an event, so its label shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("青少年编程公开课报名开始", caption.getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.viewpager_huodong).getVisibility());

        // 点一条新闻：打开它的页面
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        ConsultInfoActivity info = follow(main, ConsultInfoActivity.class);
        assertEquals("活动", text(info, R.id.title_name));
        // Robolectric's WebView only records the loaded URL, so the page body is fetched
        // separately with get.
        String url = shadowOf((WebView) info.findViewById(R.id.consult_webView)).getLastLoadedUrl();
        assertEquals("http://app.example/UserAPP33/Index/newsPage/news_id/4", url);
        assertTrue(get(url).contains("英语口语角每周六开放"));
    }

    @Test
    public void leavingTheNewsTabStopsTheCarousel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.main_tab_consult);
        settle();
        ConsultationFragment news = (ConsultationFragment) controller.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof ConsultationFragment).findFirst().get();
        // While the tab is shown, the carousel's next step waits in the fragment's handler queue.
        assertTrue(news.handler.hasMessages(ConsultationFragment.MSG_UPDATE_IMAGE));
        // 返回键关掉主界面：轮播不再排队
        controller.pause().stop().destroy();
        // After pause, stop and destroy, nothing is left queued.
        assertFalse(news.handler.hasMessages(ConsultationFragment.MSG_UPDATE_IMAGE));
    }

    @Test
    public void eventsTabPagesRefreshesFiltersAndOpensAnEvent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = eventsTab(main);
        ListView list = (ListView) tab.findViewById(R.id.event_all_lv);
        assertEquals("全国", text(tab, R.id.txt_left));
        // The first page holds ten events.
        assertEquals(10, list.getCount());
        // 滑到底：第 2 页先失败（提示），再滑到底仍是第 2 页，追加（13 条全部），再滑不再请求
        server.failNext("Index/actIndex");
        // The failed page-2 load shows the toast and leaves the count at 10.
        swipeUp(list);
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
        swipeUp(list);
        // The retry loads page 2 again and appends the last 3 events: 10 + 3 = 13.
        assertEquals(13, list.getCount());
        // With all 13 shown, a further swipe must send no request.
        int requests = server.requestCount();
        swipeUp(list);
        assertEquals(requests, server.requestCount());
        // 下拉刷新：回到第 1 页
        pullDown(list, tab.findViewById(R.id.fragment_event_lv));
        // The refresh loads page 1 again, replacing the 13 rows with 10, and the spinner stops.
        assertEquals(10, list.getCount());
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.fragment_event_lv)).isRefreshing());

        // 全国/当地：当地 = 成都市（没有定位时的默认）
        assertTrue(tab.findViewById(R.id.txt_left).performClick());
        // The filter label's click opens this popup of choices.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // clickText taps the option by its text inside the popup.
        clickText(popup.getContentView(), "当地");
        settle();
        assertFalse(popup.isShowing());
        assertEquals("当地", text(tab, R.id.txt_left));
        // Four events are local, and each address is checked to begin with 成都市.
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(text(list.getAdapter().getView(i, null, list), R.id.fragment_event_address).startsWith("成都市"));
        }

        // 点卡片：活动详情，网页是该活动的页面
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // In the local list, row 1 is event 2.
        EventDetailsActivity details = follow(main, EventDetailsActivity.class);
        settle();
        String url = shadowOf((WebView) details.findViewById(R.id.event_webView)).getLastLoadedUrl();
        assertTrue(url.endsWith("/UserAPP33/Index/actPage/activity_key/2"));
        // immediate_payment is the sign-up button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.immediate_payment).getVisibility());
    }

    @Test
    public void freeEventIsSignedUpOnceAndRefusedTheSecondTime() {
        // Sign-up needs a login.
        loginAsSeedStudent();
        // the sign-up is checked and sent over https: the same requests in plain http are refused
        server.fail("http://app.edu-platform.example/UserAPP33/Activity/signUp",
                "http://app.edu-platform.example/UserAPP33/Activity/judgeAndOrder");
        EventDetailsActivity details = openEvent(1);
        click(details, R.id.immediate_payment);
        settle();
        // The first tap asks for confirmation, and dialogYes accepts it.
        assertTrue(dialogTexts().contains("您确定报名参加该活动吗？"));
        dialogYes();
        settle();
        ApplySucceedActivity done = follow(details, ApplySucceedActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains("恭喜您，报名成功！"));
        click(done, R.id.success_to_event);
        follow(done, MyEventActivity.class);
        JsonObject order = lastOrder();
        // The free event's ticket 101 becomes an order already in state "1", with no payment step.
        assertEquals("101", Data.s(order, "ticket_key"));
        assertEquals("1", Data.s(order, "order_state"));

        // A second tap on the same screen gets "您已报名该活动" from the server; the last order stays the
        // same and the button stays usable.
        click(details, R.id.immediate_payment);
        settle();
        assertTrue(dialogTexts().contains("您已报名该活动"));
        assertEquals(order, lastOrder());
        assertTrue(details.findViewById(R.id.immediate_payment).isEnabled());
    }

    @Test
    public void signUpIsRefusedWhenLoggedOutFullClosedOrTakenMeanwhile() {
        // Logged out here: the login prompt appears and no request is sent.
        EventDetailsActivity details = details("1");
        int before = server.requestCount();
        click(details, R.id.immediate_payment);
        assertTrue(dialogTexts().contains("您尚未登录，前去登录"));
        assertEquals(before, server.requestCount());
        // 不去登录：按钮仍可再点
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_white_no).performClick());
        assertTrue(details.findViewById(R.id.immediate_payment).isEnabled());

        // Event 4 has no places left and event 5 has closed; each shows the reason on a disabled
        // button.
        EventDetailsActivity full = details("4");
        assertEquals("名额已满", text(full, R.id.immediate_payment));
        assertFalse(full.findViewById(R.id.immediate_payment).isEnabled());
        EventDetailsActivity closed = details("5");
        assertEquals("报名已截止", text(closed, R.id.immediate_payment));
        assertFalse(closed.findViewById(R.id.immediate_payment).isEnabled());

        // 页面打开后名额被报满：服务器的拒绝原样显示
        loginAsSeedStudent();
        details = details("1");
        // Ticket 101 is sold out only after the page is up, so only the server can refuse; the
        // orders table still holds 5 rows.
        server.data().find("tickets", "ticket_key", "101").addProperty("ticket_count", "0");
        click(details, R.id.immediate_payment);
        settle();
        assertTrue(dialogTexts().contains("名额已满"));
        assertEquals(5, server.data().table("event_orders").size());
    }

    @Test
    public void ticketedEventReachesPaymentAndIsToldItDidNotGoThrough() {
        loginAsSeedStudent();
        // Clearing lastRequest means the PayReq read later can only come from this test.
        WXStandIn.lastRequest = null;
        EventDetailsActivity details = openEvent(2);
        click(details, R.id.immediate_payment);
        settle();
        EventOrderActivity order = follow(details, EventOrderActivity.class);
        settle();
        assertEquals("都江堰水利工程研学营", text(order, R.id.event_order_event_name));
        // ¥198 is the price of the ticket preselected on open, ticket 201, as the order below
        // records.
        assertEquals("¥198", text(order, R.id.event_order_event_money));

        // 支付宝：替身答未支付，订单留在待支付
        click(order, R.id.event_order_zhifu);
        // The order is created before payment is tried, so after the cancel toast it stays in
        // state "0".
        click(order, R.id.event_order_submit_pay);
        waitFor(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject alipayOrder = lastOrder();
        assertEquals("201", Data.s(alipayOrder, "ticket_key"));
        assertEquals("0", Data.s(alipayOrder, "order_state"));

        // 微信：服务器签的预支付单交给替身，替身答未支付，支付结果页关闭
        click(order, R.id.event_order_weixing);
        click(order, R.id.event_order_submit_pay);
        settle();
        PayReq req = (PayReq) WXStandIn.lastRequest;
        // The prepay_id the server stored on the order reaches WeChat's PayReq unchanged.
        assertEquals(Data.s(lastOrder(), "prepay_id"), req.prepayId);
        WXPayEntryActivity result = follow(order, WXPayEntryActivity.class);
        assertTrue(result.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Data.s(lastOrder(), "order_state"));
        // A failed WeChat payment leaves the ticket screen open for another try.
        assertFalse(order.isFinishing());

        // 付成功时（只在测试里）：Pay/paySuccess 记为已付，报名成功，购票页随之关闭
        PayTask.resultStatus = "9000";
        try {
            click(order, R.id.event_order_zhifu);
            click(order, R.id.event_order_submit_pay);
            ApplySucceedActivity done = follow(order, ApplySucceedActivity.class);
            assertEquals("1", Data.s(lastOrder(), "order_state"));
            // Finishing the success screen and handing its result back also closes the ticket
            // screen.
            click(done, R.id.success_finish);
            returnResult(order, done);
            assertTrue(order.isFinishing());
        } finally {
            PayTask.resultStatus = "6001";
        }

        // 微信付成功时（只在测试里）：应用以 Pay/paySuccess 记为已付，结果页报名成功，完成关闭它
        WXStandIn.payErrCode = 0;
        // payErrCode 0 makes the WeChat result succeed; the finally block puts back -2, the value
        // under which this test saw 支付失败.
        try {
            // A second ticket screen, for event 3, so the check below is on ticket 301.
            EventOrderActivity other = launch(EventOrderActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), EventOrderActivity.class).putExtra("eventId", "3")).get();
            settle();
            click(other, R.id.event_order_weixing);
            click(other, R.id.event_order_submit_pay);
            settle();
            WXPayEntryActivity paid = follow(other, WXPayEntryActivity.class);
            settle();
            // The last order is for ticket 301 and is already paid.
            assertEquals(Arrays.asList("301", "1"), Arrays.asList(Data.s(lastOrder(), "ticket_key"), Data.s(lastOrder(), "order_state")));
            click(paid, R.id.success_finish);
            assertTrue(paid.isFinishing());
        } finally {
            WXStandIn.payErrCode = -2;
        }
    }

    @Test
    public void soldOutTicketCannotBePaidFor() {
        loginAsSeedStudent();
        EventOrderActivity order = launch(EventOrderActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EventOrderActivity.class).putExtra("eventId", "2")).get();
        settle();
        ListView tickets = (ListView) order.findViewById(R.id.event_order_event_type);
        // Row 1 is the sold-out family ticket, with 0 left.
        View soldOut = tickets.getAdapter().getView(1, null, tickets);
        assertTrue(texts(soldOut).containsAll(Arrays.asList("亲子票", "剩余：0张")));
        // performClick returns false because the sold-out row has no click listener, so the choice
        // and price stay on the first ticket.
        assertFalse(soldOut.findViewById(R.id.item_event_order_ticket_item).performClick());
        assertEquals("¥198", text(order, R.id.event_order_event_money));

        // 页面打开后学生票也卖完：提交时服务器拒绝，不下单
        server.data().find("tickets", "ticket_key", "201").addProperty("ticket_count", "0");
        click(order, R.id.event_order_zhifu);
        click(order, R.id.event_order_submit_pay);
        settle();
        assertEquals("该票已售完", ShadowToast.getTextOfLatestToast());
        // The server's refusal adds no order: the table still holds 5 rows.
        assertEquals(5, server.data().table("event_orders").size());
    }

    @Test
    public void shareHandsTitleAndLinkToEachClientAndIsCounted() {
        EventDetailsActivity details = openEvent(2);
        String title = "都江堰水利工程研学营";
        String text = "两千年的水利奇迹，研学营报名中";

        // Each share call opens the sheet and taps one icon; the WeChat icon sends title, summary
        // and event page to a chat scene.
        share(details, R.id.popup_share_wx);
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXStandIn.lastRequest;
        assertEquals(title, wx.message.title);
        assertEquals(text, wx.message.description);
        assertEquals(PAGE + "2", wx.message.mediaObject.webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
        // The moments icon sends the same message to the timeline scene instead.
        share(details, R.id.popup_share_friend);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXStandIn.lastRequest).scene);

        share(details, R.id.popup_share_qq);
        assertEquals(title, QQStandIn.lastShareParams.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(text, QQStandIn.lastShareParams.getString(QQShare.SHARE_TO_QQ_SUMMARY));
        assertEquals(PAGE + "2", QQStandIn.lastShareParams.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        share(details, R.id.popup_share_qqzone);
        // The Qzone icon goes through the QQ share with the auto-open flag set in its extras.
        assertEquals(QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN, QQStandIn.lastShareParams.getInt(QQShare.SHARE_TO_QQ_EXT_INT));

        share(details, R.id.popup_share_wb);
        SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) WeiboStandIn.lastRequest;
        assertEquals(title, wb.multiMessage.mediaObject.title);
        assertEquals(text, wb.multiMessage.textObject.text);
        assertEquals(PAGE + "2", wb.multiMessage.mediaObject.actionUrl);

        settle();
        // Five share taps on event 2 give shared_count "5", while event 1, never shared here,
        // keeps "0".
        assertEquals("5", Data.s(server.data().find("events", "activity_key", "2"), "shared_count"));
        assertEquals("0", Data.s(server.data().find("events", "activity_key", "1"), "shared_count"));
    }

    @Test
    public void myEventsListsSignedUpEventsShowsTicketQrAndOpensTheEvent() throws Exception {
        loginAsSeedStudent();
        // 报名了免费活动 1（报名流程见 freeEventIsSignedUpOnce...）
        post("Activity/judgeAndOrder", "token=seedtoken0001&ticket_key=101");
        // MainActivity is built after the sign-up made through the API, so its list includes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_event);
        MyEventActivity mine = follow(main, MyEventActivity.class);
        settle();
        ListView list = (ListView) mine.findViewById(R.id.all_event_lv);
        assertEquals(View.GONE, mine.findViewById(R.id.all_event_default).getVisibility());
        // Two events are listed, and row 0 is event 1, the one signed up above with ticket 101.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).containsAll(Arrays.asList("熊猫基地亲子科普游", "免费票", "成都市成华区熊猫大道1375号")));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("成都博物馆寻宝记"));

        // 二维码：票的地址，打开是这张有效的票
        assertTrue(row.findViewById(R.id.get_two_dimension_code).performClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView qr = (ImageView) popup.getContentView().findViewById(R.id.views_qr_image);
        // The QR bitmap is decoded back to text: the ticket's check URL.
        String url = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(url, url.startsWith("http://app.example/UserAPP33/Activity/checkTicket/ticket_code/"));
        // Fetching that URL returns the ticket page marked 有效.
        String ticket = get(url);
        assertTrue(ticket.contains("熊猫基地亲子科普游") && ticket.contains("有效"));

        assertTrue(row.findViewById(R.id.myEvent_info).performClick());
        EventDetailsActivity details = follow(mine, EventDetailsActivity.class);
        assertTrue(shadowOf((WebView) details.findViewById(R.id.event_webView)).getLastLoadedUrl()
                .endsWith("/UserAPP33/Index/actPage/activity_key/1"));
    }

    // ---- helpers ----

    /** Opens the 活动 tab and waits for its first page; returns the tab's view. */
    private static View eventsTab(MainActivity main) {
        // Switches to the events tab and settles, so its first page is loaded.
        click(main, R.id.main_tab_event);
        settle();
        // The events fragment is found by type among the activity's fragments; its root view holds
        // the list and the filter label.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EventFragment) {
                return f.getView();
            }
        }
        // Reached only when no EventFragment is attached.
        throw new AssertionError("no 活动 tab");
    }

    private static String text(View root, int id) {
        // Works on any root view, such as a list row or the tab's view, not only an activity.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger drags across the view by dy pixels (negative: up), then the looper runs until the server is quiet. */
    private static void drag(View v, int dy) {
        // Every event of one gesture shares the same down time t.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger starts 10 px from the edge it moves away from: near the bottom for an upward
        // drag, near the top for a downward one.
        float y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 16 ms apart cover dy in equal steps; on a 900 px list swipeUp passes dy
        // -600, so y goes from 890 to 290 in steps of 30.
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        // The finger rests 500 ms before lifting, and 2 s of idle time afterwards let scrolling
        // and any load it starts run before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private static void swipeUp(ListView list) {
        // Up to 20 drags until the last row is visible; the bound keeps a list that cannot scroll
        // from looping forever.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, -list.getHeight() * 2 / 3);
        }
        // One more drag once the last row is visible, the drag past the end that the paging test
        // relies on to request the next page.
        drag(list, -list.getHeight() * 2 / 3);
    }

    /** Scrolls the list back to its top, then pulls it down further (pull to refresh). */
    static void pullDown(ListView list, View refresh) {
        // The list is at its top when position 0 is first and its row's top is not above the list;
        // until then it is dragged down, at most 20 times.
        for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildCount() > 0 && list.getChildAt(0).getTop() < 0); i++) {
            drag(list, list.getHeight() * 2 / 3);
        }
        // Then the refresh layout itself is pulled down by its full height.
        drag(refresh, refresh.getHeight());
        // Robolectric draws nothing, so the spinner (the layout's CircleImageView) never reaches the
        // end of its animation, where it calls the refresh listener: end it as drawing would.
        ViewGroup g = (ViewGroup) refresh;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    // getDeclaredMethod finds the protected method declared in View, and invoke
                    // still dispatches to the spinner's own override.
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(g.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    // If the method is missing, the test fails instead of going on without a
                    // refresh.
                    throw new AssertionError(e);
                }
            }
        }
        settle();
    }

    /** From MainActivity's 活动 tab, taps the event card at this position (first page) and waits for its details. */
    private static EventDetailsActivity openEvent(int position) {
        // Each call builds a new MainActivity, so the list starts on its first page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) eventsTab(main).findViewById(R.id.event_all_lv);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        EventDetailsActivity details = follow(main, EventDetailsActivity.class);
        settle();
        return details;
    }

    /** The details screen of an event, started as the list starts it. */
    private static EventDetailsActivity details(String key) {
        EventDetailsActivity details = launch(EventDetailsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("eventId", key)
                .putExtra("eventUrl", PAGE + key)).get();
        settle();
        return details;
    }
    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.data().table("event_orders");
        // The last row is the newest event order; an empty table throws IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    /** Opens the share sheet and taps one client's icon; the sheet closes. */
    private static void share(Activity details, int icon) {
        // title_right is the share button on the details screen.
        click(details, R.id.title_right);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(icon).performClick());
        // Idling runs the dismissal the tap posts before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels copies the ARGB pixels row by row with stride w, and RGBLuminanceSource turns
        // them into brightness for the binarizer.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // decode throws if no QR code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** POST a form to a path of the stand-in server, as the app would. */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/UserAPP33/" + path).openConnection();
        // setDoOutput lets the connection send a body, which makes HttpURLConnection use POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request and returns the response body as text.
        return read(c.getInputStream());
    }

    /** GET through the stand-in server (the JVM's proxy points at it). */
    private static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream stream) throws Exception {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop, and each pass copies
            // only the n bytes read.
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            // The bytes are decoded as UTF-8 so the Chinese page texts compare correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

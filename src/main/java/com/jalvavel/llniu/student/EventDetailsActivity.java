/*
 * Shows an event's web page and drives sign-up for it. Before the views exist, it reads the launch
 * extras and cached session token and requests the event details. The details response decides
 * whether the sign-up button shows and in what state, and it fills the ticket and share lists.
 * Tapping sign-up checks login, then asks the server whether sign-up is allowed. A free
 * single-ticket event is confirmed in a dialog and ordered directly; any other event opens the
 * order screen. Share results from the QQ and Weibo SDKs return through onActivityResult,
 * onNewIntent and onResponse.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.Tencent;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.EventDetailsInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.SurePayInfo;
import com.jalvavel.llniu.beans.TicketInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.SharePopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EventDetailsActivity extends BaseActivity implements IWeiboHandler.Response {
    private Button immediate_payment;
    private LinearLayout id_linear;
    private RelativeLayout re_parent;
    /**
     * Filled only by a successful order response in GetSurePayRequest.
     */
    private SurePayInfo surePayInfo;
    private EventDetailsInfo eventDetailsInfo;    //活动详情
    private TicketInfo ticketInfo;
    private ReturnResult returnResult;      //错误提示
    private String eventId;                 //活动id
    private String eventUrl;                //活动地址
    private String ticket_id;               //票的种类
    private String token;
    private String price;                   //活动价格
    /**
     * Compared as a string: the button appears only for "1", while price and ticket_id are read
     * for any value other than "0".
     */
    private String needTicket;              //1需要报名，0不需要报名
    private int state;                      //活动状态
    /**
     * Nonzero when the launch extras carry a nonzero "push" int; ComeFromPush checks it on back
     * and title-left navigation.
     */
    private int isPush;
    /**
     * Carries eventId to EventOrderActivity when sign-up goes through the order screen.
     */
    private Bundle bundle;
    private List<EventDetailsInfo.ListTicBean> eventTicketInfoList;
    private List<EventDetailsInfo.ShareInfoBean> eventShareInfoList;
    private SharePopupWindow share;
    private WebView event_webView;
    /**
     * Only delegates to the default handler, but setting any WebChromeClient lets the page use
     * Chrome client features such as window opening.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    };

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_event_details);
    }

    @Override
    protected void doLogicBeforeInitView() {
        getValue();
        // Cached token used by the login check and the order request; onActivityResult re-reads it
        // after login.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        // The response handler changes id_linear and immediate_payment, which are bound in
        // initView.
        GetEventInfoRequest();

    }

    private void getValue() {
        Bundle getBundle = getIntent().getExtras();
        if (getBundle != null) {
            eventId = getBundle.getString("eventId");
            eventUrl = getBundle.getString("eventUrl");
            // Defaults to 0 when absent, so a normal launch is not treated as coming from a push.
            isPush = getBundle.getInt("push", 0);
        }
    }

    @Override
    protected void initView() {
        initTitles("活动详情", 0, 0);
        title_right.setText("分享");
        bundle = new Bundle();
        bundle.putString("eventId", eventId);
        event_webView = (WebView) findViewById(R.id.event_webView);
        immediate_payment = (Button) findViewById(R.id.immediate_payment);
        id_linear = (LinearLayout) findViewById(R.id.id_linear);
        re_parent = (RelativeLayout) findViewById(R.id.re_parent);
        // Empty until the details response replaces both lists, so share taps before then only log
        // and the free-event check sees size 0.
        eventTicketInfoList = new ArrayList<>();
        eventShareInfoList = new ArrayList<>();
        event_webView.setWebChromeClient(chromeClient);
        event_webView.getSettings().setJavaScriptEnabled(true);
        event_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        event_webView.getSettings().setLoadsImagesAutomatically(true);      //支持自动加载
        event_webView.setHorizontalScrollBarEnabled(true); //水平滚动条是否显示
        event_webView.setVerticalScrollBarEnabled(false);   //重直滚动条是否显示
        title_right.setOnClickListener(this);
        title_left.setOnClickListener(this);
        immediate_payment.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        // The page is keyed by eventId, which getValue must already have set; a missing extra
        // leaves "null" in the path.
        event_webView.loadUrl("http://app.edu-platform.example/UserAPP33/Index/actPage/activity_key/" + eventId);
        event_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // Runs before finish so a push launch can open the main screen before this one
                // closes.
                ComeFromPush();
                finish();
                break;
            case R.id.title_right:
                if (eventShareInfoList != null && eventShareInfoList.size() > 0 && eventShareInfoList.get(0) != null) {
                    SharedPreferencesUtils.setParam(this,"activity_key",eventId);
                    // The share image is a relative path, so the host is prefixed here; title,
                    // content and link come from the first share entry only.
                    share = new SharePopupWindow(this, eventShareInfoList.get(0).getShare_title(), eventShareInfoList.get(0).getShare_content(), eventShareInfoList.get(0).getShare_url(), "http://app.edu-platform.example/" + eventShareInfoList.get(0).getShare_image());
                    share.showAtLocation(re_parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Log.i("share", "无数据");
                }
                break;
            case R.id.immediate_payment:
                if (TextUtils.isEmpty(token)) {
                    remindDialog("您尚未登录，前去登录");
                } else {
                    // Disabled to block repeat taps while the check is in flight; onFinished
                    // re-enables it after success, error or cancel.
                    immediate_payment.setEnabled(false);
                    GetEventTypeRequest();
                }
                break;
        }
    }

    /**
     * 检查能否报名
     */
    private void GetEventTypeRequest() {
        final RequestParams params = new RequestParams("https://app.edu-platform.example/UserAPP33/Activity/signUp");
        params.setConnectTimeout(10000);
        // Reads the token fresh from preferences rather than using the field.
        final String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        params.addParameter("token", token);
        params.addParameter("activity_key", eventId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("判断是否购买的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String s = json.getString("result");
                        // The raw "result" key decides how the body is parsed: "ok" maps to
                        // TicketInfo, anything else to ReturnResult, whose msg is shown.
                        if (s.equals("ok")) {
                            ticketInfo = new Gson().fromJson(result, TicketInfo.class);
                            if (ticketInfo.getResult().equals("ok")) {
                                // Free path only when there is exactly one ticket type and its
                                // price is "0". For example, with two ticket types, the first
                                // priced "0", the order screen still opens. A single type priced
                                // "20" also opens it.
                                if (eventTicketInfoList.size() == 1 && "0".equals(price)) {
                                    eventDialog("您确定报名参加该活动吗？");
                                } else {
                                    startActivityForResult(EventOrderActivity.class, bundle, 0);
                                }
                            }
                        } else {
                            returnResult = new Gson().fromJson(result, ReturnResult.class);
                            Log.i("111111", "onSuccess: " + returnResult.getMsg());
                            isBuyDialog(returnResult.getMsg(), "提示");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                immediate_payment.setEnabled(true);
            }
        });
    }

    /**
     * 获取活动详情
     */
    private void GetEventInfoRequest() {
        // Fetches the details that set button state, prices and share data; it is called once from
        // doLogicBeforeInitView.
        RequestParams params = new RequestParams("http://app.edu-platform.example/UserAPP33/index/actInfo");
        params.setConnectTimeout(10000);
        params.addParameter("activity_key", eventId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("判断是价格是否为0的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        eventDetailsInfo = new Gson().fromJson(result, EventDetailsInfo.class);
                        state = eventDetailsInfo.getState();
                        needTicket = eventDetailsInfo.getNeed_ticket();
                        // Button states: needTicket other than "1", or state 0 or 4, hides the
                        // bar. State 2 shows it disabled as closed, and state 3 shows it disabled
                        // as in progress. Any other state shows it enabled, subject to the seat
                        // check below.
                        if (needTicket.equals("1")) {
                            if ((state != 0) && (state != 4)) {
                                id_linear.setVisibility(View.VISIBLE);
                                immediate_payment.setVisibility(View.VISIBLE);
                                if (state == 2) {
                                    immediate_payment.setBackgroundResource(R.drawable.shape_pay_give_up);
                                    immediate_payment.setText("报名已截止");
                                    immediate_payment.setEnabled(false);
                                } else if (state == 3) {
                                    immediate_payment.setBackgroundResource(R.drawable.shape_pay_give_up);
                                    immediate_payment.setText("活动进行中");
                                    immediate_payment.setEnabled(false);
                                }
                            } else {
                                id_linear.setVisibility(View.GONE);
                                immediate_payment.setVisibility(View.GONE);
                            }
                        } else {
                            id_linear.setVisibility(View.GONE);
                            immediate_payment.setVisibility(View.GONE);
                        }
                        eventTicketInfoList = eventDetailsInfo.getListTic();
                        eventShareInfoList = eventDetailsInfo.getShareInfo();
                        if (!"0".equals(needTicket)) {
                            // Only the first ticket's price and key are kept. They feed the
                            // free-event check and the direct order in GetSurePayRequest.
                            price = eventTicketInfoList.get(0).getTicket_price();
                            ticket_id = eventTicketInfoList.get(0).getTicket_key();
                        }
                        // Sums the seats left across all ticket types. For example, counts 50 and
                        // 20 with 50 and 20 sold give 0, so an open (state 1) event shows as full.
                        // Counts 50 and 20 with 49 and 20 sold give 1, leaving the button enabled.
                        int num = 0;
                        for (int i = 0; i < eventTicketInfoList.size(); i++) {
                            // Counts arrive as strings; a non-numeric value throws, and the catch
                            // below skips the rest of this handler.
                            int Ticket_count = Integer.parseInt(eventTicketInfoList.get(i).getTicket_count());// 名额
                            int selled_count = Integer.parseInt(eventTicketInfoList.get(i).getSelled_count());
                            num += (Ticket_count - selled_count);
                        }
                        if (num == 0 && state == 1) {
                            immediate_payment.setBackgroundResource(R.drawable.shape_pay_give_up);
                            immediate_payment.setText("名额已满");
                            immediate_payment.setEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 确认报名
     */
    private void GetSurePayRequest() {
        // Places the order for the single ticket key chosen in the details response; it is reached
        // only from the free-event confirmation dialog.
        RequestParams params = new RequestParams("https://app.edu-platform.example/UserAPP33/Activity/judgeAndOrder");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("ticket_key", ticket_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("确认支付的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String s = json.getString("result");
                        if (s.equals("ok")) {
                            surePayInfo = new Gson().fromJson(result, SurePayInfo.class);
                            if (surePayInfo.getResult().equals("ok")) {
                                // On "ok" the success screen opens; a non-ok body shows its msg in
                                // an informational dialog instead.
                                startActivityForResult(ApplySucceedActivity.class, 0);
                            }
                        } else {
                            returnResult = new Gson().fromJson(result, ReturnResult.class);
                            isBuyDialog(returnResult.getMsg(), "提示");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 弹出确定报名的对话框
     *
     * @param type 提示内容
     */
    public void eventDialog(final String type) {
        // Its confirm button is labelled for sign-up, and pressing it sends the order request.
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setNullTypeButton("报名");
        dialog.showLoadingDialog("提示", type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                GetSurePayRequest();
            }
        });
    }

    /**
     * 提示对话框
     *
     * @param type 提示内容
     */
    public void isBuyDialog(String type, String title) {
        // Informational only: its OK listener does nothing, so the dialog just closes.
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog(title, type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {

            }
        });
    }

    /**
     * 跳转到登录提示对话框
     */
    private void remindDialog(String title) {
        // Confirming opens the login screen for a result; onActivityResult then refreshes the
        // token.
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示", title);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() { //跳转到登录界面
                startActivityForResult(LoginActivity.class, 0);
                // The tap handler disables the button only when a token exists, so this keeps the
                // button usable after the login detour.
                immediate_payment.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 272 is treated as a return from login, so the token is re-read and the next
        // sign-up tap uses it.
        if (resultCode == 272) {
            token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        }
        if (share != null) {
            // Every result goes to the Tencent SDK with the popup's QQ listener, once a share
            // popup has been created.
            Tencent.onActivityResultData(requestCode, resultCode, data, share.getQQListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the "share_wx" flag whenever it is found set on resume.
        if ((Boolean) SharedPreferencesUtils.getParam(this, "share_wx", false)) {
            SharedPreferencesUtils.setParam(this, "share_wx", false);     //微信分享
        }
        try {
            // WebView.onResume is invoked by name through reflection; any lookup or invoke failure
            // only prints a stack trace.
            event_webView.getClass()
                    .getMethod("onResume").invoke(event_webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the WebView through the same reflective call, with the same print-only error
            // handling.
            event_webView.getClass()
                    .getMethod("onPause").invoke(event_webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (share != null) {
            // Weibo returns share results in a new intent; handleWeiboResponse passes them to
            // onResponse through this Response implementation.
            share.getmWeiboShareAPI().handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                // Only errCode 0 counts a share; other codes fall through silently.
                case 0:
                    // 统计分享量
                    Utils.updateShareCount(this);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before the default back handling so a push launch returns to the main screen.
        ComeFromPush();
        super.onBackPressed();
    }

    /**
     * 判断是否是从推送进入的
     */
    private void ComeFromPush() {
        // From a push, the other screens are closed and MainActivity is started with "activity"
        // set to true; otherwise nothing happens.
        if (isPush != 0) {
            finishAll();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("activity", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}

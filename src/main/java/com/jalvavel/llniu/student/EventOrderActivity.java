/*
 * Runs ticket registration and payment for one activity. On start it posts the activity key from
 * the intent extras, with the stored session token, to fetch the ticket types. The response fills
 * the event name, the ticket list adapter and the Alipay notify URL, and enables submit only when
 * the ticket counts add up to more than zero. The adapter reports the chosen ticket through
 * mEventInterface, and the two pay rows set payType. Submitting creates an order, then either
 * signs and sends a WeChat PayReq or starts Alipay. A 0x111 child result, or a true "wxpay"
 * preference on resume, finishes this screen with 0x111.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalvavel.llniu.adapter.EventOrderTicketAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.SurePayInfo;
import com.jalvavel.llniu.beans.TicketInfo;
import com.jalvavel.llniu.beans.WXPayInfo;
import com.jalvavel.llniu.utils.Alipay;
import com.jalvavel.llniu.utils.Constants;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EventOrderActivity extends BaseActivity {

    private ScrollView mEventScroll;
    private TextView mEventName;
    private ScrollListView mEventType;
    private TextView mEventMoney;
    private RelativeLayout mPayFromWX;
    private RelativeLayout mPayFromZFB;
    private ImageView mSelectPayFromWX;
    private ImageView mSelectPayFromZFB;
    private Button mSubmitPay;
    private TicketInfo ticketInfo;
    /**
     * Running sum of every ticket type's ticket_count, added up in GetEventTypeRequest; zero
     * leaves submit disabled.
     */
    private int count;
    private String ticketPrice;
    private String eventName;
    private SurePayInfo surePayInfo;
    /**
     * Order key returned by judgeAndOrder; used by the Alipay call, the WeChat sign request and
     * paySuccessRequest.
     */
    private String orderNum;
    /**
     * Alipay notify URL from the ticket response, passed as the last argument of Alipay.pay.
     */
    private String ZfUrl;
    private String WxUrl;
    private WXPayInfo mWXPayInfo;
    /**
     * Key of the ticket chosen in the adapter, sent as ticket_key when the order is created.
     */
    private String ticket_id;
    private String eventId;
    private List<TicketInfo.MsgBean.TicketBean> ticketBeanList;
    private String ticketState;
    private EventOrderTicketAdapter adapter;
    /**
     * 0 selects WeChat and 1 selects Alipay; as an int field it starts at 0, so submitting without
     * tapping a row takes the WeChat path.
     */
    private int payType;
    private ReturnResult returnResult;
    /**
     * Built for each new order in GetSurePayRequest with that order's key; payFromWX posts it, so
     * the order must exist first.
     */
    private RequestParams mWXPayParams;

    private IWXAPI api;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_event_order);
        // Registers the app with the WeChat SDK here so that payForWX can check the install and
        // send requests through api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void doLogicBeforeInitView() {
        // getExtras() returns null when the intent has no extras, so callers must always put
        // "eventId" in.
        eventId = getIntent().getExtras().getString("eventId");
        // Asynchronous; its callback writes to the views and adapter that initView creates.
        GetEventTypeRequest();
        initTitles("立即报名", 0, 0);
        title_left.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        mEventScroll = (ScrollView) findViewById(R.id.event_order_scroll);//滚动布局
        mEventName = (TextView) findViewById(R.id.event_order_event_name);//活动名称
        mEventType = (ScrollListView) findViewById(R.id.event_order_event_type);//活动类型
        mEventMoney = (TextView) findViewById(R.id.event_order_event_money);//活动价格
        mPayFromWX = (RelativeLayout) findViewById(R.id.event_order_weixing);//微信支付

        mPayFromZFB = (RelativeLayout) findViewById(R.id.event_order_zhifu);//支付宝支付
        mSelectPayFromWX = (ImageView) findViewById(R.id.event_order_pay_img_wei);//选中微信支付
        mSelectPayFromZFB = (ImageView) findViewById(R.id.event_order_pay_img_zhi);//选中支付宝支付
        mSubmitPay = (Button) findViewById(R.id.event_order_submit_pay);//提交支付


        // The adapter reports each ticket selection back through mEventInterface.
        adapter = new EventOrderTicketAdapter(this, mEventInterface);
        mEventType.setAdapter(adapter);

        mPayFromWX.setOnClickListener(this);
        mPayFromZFB.setOnClickListener(this);
        mSubmitPay.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        // eventName is still unset at this point unless the ticket response has already arrived;
        // that response sets the text again.
        mEventName.setText(eventName);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.event_order_weixing:
                payType = 0;
                mSelectPayFromWX.setImageResource(R.drawable.selected);
                mSelectPayFromZFB.setImageResource(R.drawable.select_g);
                break;

            case R.id.event_order_zhifu:
                payType = 1;
                mSelectPayFromWX.setImageResource(R.drawable.select_g);
                mSelectPayFromZFB.setImageResource(R.drawable.selected);
                break;

            case R.id.event_order_submit_pay:
                // Blocks repeat orders while judgeAndOrder is pending; that request's onFinished
                // turns the button back on.
                mSubmitPay.setEnabled(false);
                GetSurePayRequest();
                break;

            case R.id.title_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Called by the adapter when a ticket is picked; for example, price "50" shows as "¥50" and
     * becomes the amount sent to Alipay.
     */
    private EventInterface mEventInterface = new EventInterface() {
        @Override
        public void showPrice(String price, String ticket_key, String ticket_state) {
            ticketPrice = price;
            mEventMoney.setText("¥" + price);
            ticket_id = ticket_key;
            ticketState = ticket_state;
        }
    };

    /**
     * 支付宝支付
     */
    private void payFromZFB() {
        // Hands the event name, ticket state, price, order key and notify URL to Alipay; the
        // outcome comes back through mAlipayListener.
        Alipay alipay = new Alipay(this);
        alipay.setListener(mAlipayListener);
        alipay.pay(eventName, ticketState, ticketPrice, orderNum, ZfUrl);
    }

    //支付宝回调
    private Alipay.OnAlipayListener mAlipayListener = new Alipay.OnAlipayListener() {
        @Override
        public void onWait() {
        }

        @Override
        public void onSuccess() {
            paySuccessRequest();
        }

        @Override
        public void onCancel() {
            Toast.makeText(EventOrderActivity.this, "已取消支付", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts the order key to the WeChat signing endpoint; only an "ok" result goes on to payForWX,
     * and on a network error the dialog is closed.
     */
    private void payFromWX() {
        showProgressDialog("跳转中，请稍等...", true);
        x.http().post(mWXPayParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("wxpay", result.toString());
                    mWXPayInfo = new Gson().fromJson(result, WXPayInfo.class);
                    if ("ok".equals(mWXPayInfo.getResult())) {
                        payForWX();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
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
     * If WeChat is missing or too old, shows a toast and closes the dialog. Otherwise it records
     * "wxpay_window" = "activity" in preferences and builds the PayReq from the server's prepay
     * id, nonce and timestamp.
     */
    private void payForWX() {
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                Utils.showToast(this, "没有安装微信", Toast.LENGTH_SHORT);
                dismissProgressDialog();
            } else if (!api.isWXAppSupportAPI()) {
                Utils.showToast(this, "当前版本不支持支付功能", Toast.LENGTH_SHORT);
                dismissProgressDialog();
            } else {
                SharedPreferencesUtils.setParam(EventOrderActivity.this, "wxpay_window", "activity");
                Log.i("wxpay", "paying...");
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = "YOUR_WX_PARTNER_ID";
                req.prepayId = mWXPayInfo.getMsg().getPrepay_id();
                req.packageValue = "Sign=WXPay";
                req.nonceStr = mWXPayInfo.getMsg().getNonce_str();
                req.timeStamp = String.valueOf(mWXPayInfo.getMsg().getTimestamp());
                // TreeMap sorts the keys, so the signature input always comes in the order appid,
                // noncestr, package, partnerid, prepayid, timestamp, whatever the put order.
                SortedMap<Object, Object> parameters = new TreeMap<>();
                parameters.put("appid", "YOUR_WX_APP_ID");
                parameters.put("partnerid", "YOUR_WX_PARTNER_ID");
                parameters.put("prepayid", mWXPayInfo.getMsg().getPrepay_id());
                parameters.put("package", "Sign=WXPay");
                parameters.put("noncestr", mWXPayInfo.getMsg().getNonce_str());
                parameters.put("timestamp", String.valueOf(mWXPayInfo.getMsg().getTimestamp()));
                // The signature is computed locally over those six fields, not taken from the
                // server's sign field.
                req.sign = Utils.createSign("UTF-8", parameters);
                Log.i("wxpay", "sign=" + mWXPayInfo.getMsg().getSign());
                Log.i("wxpay", "mysign=" + Utils.createSign("UTF-8", parameters));
                api.sendReq(req);
                // The dialog is closed right after handing the request to WeChat; the payment
                // result comes back outside this method.
                dismissProgressDialog();
            }
        }
    }

    //返回活动类型
    private void GetEventTypeRequest() {
        // Uses a 10-second connect timeout; the token is read from preferences and defaults to ""
        // when absent.
        RequestParams params = new RequestParams("http://app.service.example/UserAPP33/Activity/signUp");
        params.setConnectTimeout(10 * 1000);
        Log.i("eventId", "GetEventTypeRequest: " + eventId);
        //传递参数
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        params.addParameter("token", token);
        params.addParameter("activity_key", eventId);
        showProgressDialog("正在加载...", true);
        //发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("票信息的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    // Keeps submit off while the response is parsed; the count check below decides
                    // its final state.
                    mSubmitPay.setEnabled(false);
                    ticketInfo = new Gson().fromJson(result, TicketInfo.class);
                    ticketBeanList = ticketInfo.getMsg().getTicket();
                    eventName = ticketInfo.getMsg().getActivityName();
                    // Adds up the counts, e.g. types with "3" and "0" give 3 and enable submit,
                    // while all "0" gives 0, grey background and a disabled button.
                    for (int i = 0; i < ticketBeanList.size(); i++) {
                        count = count + Integer.parseInt(ticketBeanList.get(i).getTicket_count());
                    }
                    if (count == 0) {
                        mSubmitPay.setBackgroundResource(R.drawable.shape_unpay);
                        mSubmitPay.setEnabled(false);
                    } else {
                        mSubmitPay.setEnabled(true);
                    }
                    mEventName.setText(eventName);
                    ZfUrl = ticketInfo.getMsg().getAlipayNotifyurl();
                    WxUrl = ticketInfo.getMsg().getWeixinNotifyurl();
                    // The adapter receives the ticket list last, after the name and notify URLs
                    // are set.
                    adapter.setDatas(ticketBeanList);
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
                // onFinished follows both success and error, so the dialog always closes and the
                // scroll view is shown even when loading failed.
                dismissProgressDialog();
                mEventScroll.setVisibility(View.VISIBLE);
            }
        });
    }

    //支付成功后的回调
    private void paySuccessRequest() {
        // Reports the paid order key; any reply, whatever its content, opens ApplySucceedActivity
        // with request code 0.
        RequestParams params = new RequestParams("http://app.service.example/UserAPP33/Pay/paySuccess");
        params.setConnectTimeout(10 * 1000);
        //传递参数
        params.addParameter("order_key", orderNum);
        //发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("活动支付成功", result);
                startActivityForResult(ApplySucceedActivity.class, 0);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the 0x111 result from the success screen up to this screen's caller and closes
        // this screen.
        if (resultCode == 0x111) {
            setResult(0x111);
            finish();
        }
    }

    /**
     * Creates the order for the selected ticket, then goes on to the pay method chosen in payType.
     */
    private void GetSurePayRequest() {
        String token = (String) SharedPreferencesUtils.getParam(EventOrderActivity.this, "app_session_key", "");
        RequestParams params = new RequestParams("http://app.service.example/UserAPP33/Activity/judgeAndOrder");
        params.setConnectTimeout(10 * 1000);
        //传递参数
        params.addParameter("token", token);
        params.addParameter("ticket_key", ticket_id);
        Log.i("ticket_key", "GetSurePayRequest: " + ticket_id);
        //发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("确认支付的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    //通过JSONObject读取result字段
                    try {
                        JSONObject object = new JSONObject(result);
                        // Reads "result" before choosing a bean: "ok" is parsed as SurePayInfo,
                        // anything else as ReturnResult, whose msg is shown in a toast.
                        if (object.getString("result").equals("ok")) {
                            surePayInfo = new Gson().fromJson(result, SurePayInfo.class);
                            if (surePayInfo.getResult().equals("ok")) {
                                surePayInfo = new Gson().fromJson(result, SurePayInfo.class);
                                orderNum = surePayInfo.getMsg().getOrder_key();
                                // Also saves the order key in preferences under "order_key", next
                                // to the in-memory copy.
                                SharedPreferencesUtils.setParam(EventOrderActivity.this, "order_key", orderNum);
                                mWXPayParams = new RequestParams("http://app.service.example/UserAPP33/Pay/weiXinActSign");
                                mWXPayParams.addParameter("order_key", orderNum);
                                Log.i("wxpay", "orderid--" + orderNum);
                                if (payType == 0) {
                                    payFromWX();
                                } else if (payType == 1) {
                                    payFromZFB();
                                }
                            }
                        } else {
                            returnResult = new Gson().fromJson(result, ReturnResult.class);
                            Toast.makeText(EventOrderActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON is only printed; no pay flow starts.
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
                // Re-enables submit after success, error or cancel, so a failed order can be
                // retried.
                mSubmitPay.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so a true "wxpay" ends this screen only once with
        // 0x111.
        boolean wx = (boolean) SharedPreferencesUtils.getParam(this, "wxpay", false);
        if (wx) {
            SharedPreferencesUtils.setParam(this, "wxpay", false);
            setResult(0x111);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static Constants.ticketSelectItem to -1, because static state outlives this
        // activity.
        Constants.ticketSelectItem = -1;
    }
}

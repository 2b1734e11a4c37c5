/*
 * Shows an order fetched from the orderInfo endpoint and lets the user pay it with WeChat (paytype
 * 1, the default) or Alipay (paytype 2). The order_id from the launching intent drives two
 * requests: the order-details request is posted at once and its PaymentCallback fills
 * payOrderInfo, the adapter and the text views, while the WeChat sign request is prepared up front
 * but only posted on submit. The choice on submit leads either to payFromWX, then payForWX, which
 * builds and sends a PayReq, or to payFromZFB, which hands the order fields to Alipay. A finished
 * payment is reported back to the caller as result code 273, either from the PaySussceActivity
 * result or from a "wxpay" preference flag checked in onResume.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Bundle;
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
import com.jalvavel.llniu.adapter.PaymentOrderAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.PayOrderInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.WXPayInfo;
import com.jalvavel.llniu.utils.Alipay;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PaymentOrderActivity extends BaseActivity {

    private Bundle bundle;
    /**
     * Read from the intent extras and sent by both the order-details request and the WeChat sign
     * request.
     */
    private String order_id;
    private TextView order_num;
    private TextView course_name;
    private TextView course_timeNum;
    private TextView way_of_course;
    private ScrollListView course_pay_list;
    private TextView pay_order_money;
    private TextView pay_activities;
    private TextView pay_really_pay;
    private ImageView pay_img_zhi;
    private ImageView pay_img_wei;
    private RelativeLayout rela_weixing;
    private RelativeLayout rela_zhifu;
    private ScrollView scrollView;

    private Button submit_pay;
    private PaymentOrderAdapter mAdapter;
    private PayOrderInfo payOrderInfo;
    private List<PayOrderInfo.ClasslistBean> classlistBeans;
    /**
     * 1 selects WeChat and 2 selects Alipay; the submit case dispatches on this value and does
     * nothing for any other.
     */
    private int paytype = 1;
    /**
     * Filled by the WeChat sign response and read by payForWX to build the PayReq.
     */
    private WXPayInfo mWXPayInfo;
    private IWXAPI api;
    /**
     * Built once with the order_id and posted again on every WeChat submit.
     */
    private RequestParams mWXPayParams;
    /**
     * Read and written only through the package accessors below.
     */
    private ReturnResult returnResult;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_payment_order);
        // The API object is created and the app id registered here, before any PayReq can be sent
        // from payForWX.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void doLogicBeforeInitView() {
        bundle = getIntent().getExtras();
        // Expects the launching intent to carry an order_id extra.
        order_id = bundle.getString("order_id");

        // Prepared now but posted only when the user submits with WeChat selected.
        mWXPayParams = new RequestParams("http://app.example/UserAPP33/Pay/weiXinSign");
        mWXPayParams.addParameter("order_id", order_id);
        // The response arrives asynchronously in PaymentCallback, which fills the views.
        postRequest();
    }

    @Override
    protected void initView() {


        initTitles("支付订单", 0, 0);
        order_num = (TextView) findViewById(R.id.order_num);
        course_name = (TextView) findViewById(R.id.course_name);
        course_timeNum = (TextView) findViewById(R.id.course_timeNum);
        way_of_course = (TextView) findViewById(R.id.way_of_course);
        course_pay_list = (ScrollListView) findViewById(R.id.course_pay_list);
        pay_order_money = (TextView) findViewById(R.id.pay_order_money);
        pay_activities = (TextView) findViewById(R.id.pay_activities);
        pay_really_pay = (TextView) findViewById(R.id.pay_really_pay);
        pay_img_zhi = (ImageView) findViewById(R.id.pay_img_zhi);
        pay_img_wei = (ImageView) findViewById(R.id.pay_img_wei);
        rela_weixing = (RelativeLayout) findViewById(R.id.rela_weixing);
        rela_zhifu = (RelativeLayout) findViewById(R.id.rela_zhifu);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        submit_pay = (Button) findViewById(R.id.submit_pay);
        mAdapter = new PaymentOrderAdapter(this);
        // Every clickable view uses this activity as its listener, so all clicks are handled in
        // onEventClick.
        submit_pay.setOnClickListener(this);
        rela_zhifu.setOnClickListener(this);
        rela_weixing.setOnClickListener(this);
        title_left.setOnClickListener(this);
        course_pay_list.setAdapter(mAdapter);

    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        // The two selection cases swap the checkmark images, so only the chosen method appears
        // selected.
        switch (v.getId()) {
            case R.id.rela_weixing:

                pay_img_wei.setImageResource(R.drawable.selected);
                pay_img_zhi.setImageResource(R.drawable.select_g);
                paytype = 1;
                break;

            case R.id.rela_zhifu:

                pay_img_wei.setImageResource(R.drawable.select_g);
                pay_img_zhi.setImageResource(R.drawable.selected);
                paytype = 2;
                break;

            case R.id.submit_pay:

                if (paytype == 1) {

                    payFromWX();

                } else if (paytype == 2) {
                    // Both this log and payFromZFB dereference payOrderInfo, so the Alipay branch
                    // relies on the order details having loaded.
                    Log.i("notifyurl", "onEventClick: " + payOrderInfo.getCdata().getAlipay_notifyurl());

                    payFromZFB();
                }


                break;

            case R.id.title_left:

                this.finish();
                break;


        }

    }

    /**
     * 支付宝支付
     */
    private void payFromZFB() {


        // The course name, the course form ("上门" when empty), the amount, the order number and the
        // notify URL are passed to Alipay.pay in that order.
        Alipay alipay = new Alipay(this);
        alipay.setListener(mAlipayListener);

        alipay.pay(payOrderInfo.getCdata().getCourse_name(),
                TextUtils.isEmpty(payOrderInfo.getCdata().getCourse_form()) ? "上门" : payOrderInfo.getCdata().getCourse_form(),
                payOrderInfo.getCdata().getOrder_money(),
                payOrderInfo.getCdata().getOrder_num(),
                payOrderInfo.getCdata().getAlipay_notifyurl().toString());
        Log.i("alipay_notifyurl", "alipay_notifyurl-" + payOrderInfo.getCdata().getAlipay_notifyurl());
        Log.i("订单信息", "payFromZFB: " + payOrderInfo.getCdata().getCourse_name() + payOrderInfo.getCdata().getCourse_form() + payOrderInfo.getCdata().getOrder_money() + payOrderInfo.getCdata().getOrder_num() + payOrderInfo.getCdata().getAlipay_notifyurl().toString());

    }

    /**
     * On success PaySussceActivity opens with request code 0 and its result is handled in
     * onActivityResult; a cancel only shows a toast and a wait does nothing.
     */
    private Alipay.OnAlipayListener mAlipayListener = new Alipay.OnAlipayListener() {
        @Override
        public void onSuccess() {
            PaymentOrderActivity.this.startActivityForResult(PaySussceActivity.class, 0);
        }

        @Override
        public void onCancel() {
            Toast.makeText(PaymentOrderActivity.this, "已取消支付", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWait() {

        }
    };

    /**
     * 微信支付
     */
    private void payFromWX() {
        // The dialog is dismissed by payForWX or by onError.
        showProgressDialog("跳转中，请稍等...", true);
        x.http().post(mWXPayParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("wxpay", result.toString());
                    mWXPayInfo = new Gson().fromJson(result, WXPayInfo.class);
                    // Only a result of "ok" goes on to the WeChat client.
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
     * 微信支付
     */
    private void payForWX() {

        if (api != null) {

            // A missing client or an unsupported API version shows a toast, closes the dialog and
            // stops before any request is built.
            if (!api.isWXAppInstalled()) {
                Utils.showToast(this, "没有安装微信", Toast.LENGTH_SHORT);
                dismissProgressDialog();
                return;
            } else if (!api.isWXAppSupportAPI()) {
                Utils.showToast(this, "当前版本不支持支付功能", Toast.LENGTH_SHORT);
                dismissProgressDialog();
                return;
            }


            /* 标识微信支付对话框 */
            SharedPreferencesUtils.setParam(this, "wxpay_window", "default");
            Log.i("wxpay", "paying...");
            // The PayReq fields come from the sign response msg plus the fixed app id, partner id
            // and package value.
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = mWXPayInfo.getMsg().getPrepay_id();
            req.packageValue = "Sign=WXPay";
            req.nonceStr = mWXPayInfo.getMsg().getNonce_str();
            req.timeStamp =  String.valueOf(mWXPayInfo.getMsg().getTimestamp());
            // The TreeMap keeps the keys sorted, so Utils.createSign receives them as appid,
            // noncestr, package, partnerid, prepayid, timestamp; they mirror the req fields under
            // lowercase names.
            SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();

            parameters.put("appid", "YOUR_WX_APP_ID");
            parameters.put("partnerid", "YOUR_WX_PARTNER_ID");
            parameters.put("prepayid", mWXPayInfo.getMsg().getPrepay_id());
            parameters.put("package", "Sign=WXPay");
            parameters.put("noncestr", mWXPayInfo.getMsg().getNonce_str());
            parameters.put("timestamp", String.valueOf(mWXPayInfo.getMsg().getTimestamp()));
            // The sign is computed on the device, and the server's msg sign is only logged next to
            // it for comparison.
            req.sign = Utils.createSign("UTF-8",parameters);

            Log.i("wxpay", "sign=" + mWXPayInfo.getMsg().getSign());
            Log.i("wxpay", "mysign=" +  Utils.createSign("UTF-8",parameters));
            // The request is handed to the WeChat client and the dialog closes at once; completion
            // is picked up later in onResume through the "wxpay" flag.
            api.sendReq(req);
            dismissProgressDialog();
        }
    }


    /**
     * The total and the amount to pay both show order_money, and discount_remark is shown only as
     * text; for example an order_money of 200 gives "¥200" in both views.
     */
    private void initData() {
        order_num.setText(payOrderInfo.getCdata().getOrder_num());
        course_name.setText(payOrderInfo.getCdata().getCourse_name());
        // For example a hour_count of 12 shows as "12课时".
        course_timeNum.setText(payOrderInfo.getCdata().getHour_count() + "课时");
        way_of_course.setText(payOrderInfo.getCdata().getCourse_form());
        pay_order_money.setText("¥" + payOrderInfo.getCdata().getOrder_money());
        pay_activities.setText(payOrderInfo.getCdata().getDiscount_remark());

        pay_really_pay.setText("¥" + payOrderInfo.getCdata().getOrder_money());
    }

    private void postRequest() {

        // The order-details request has a 10 000 ms connect timeout and sends the session token
        // saved under "app_session_key", or an empty string when none is saved.
        final RequestParams params = new RequestParams("http://app.example/UserAPP33/Orders/orderInfo");
        params.setConnectTimeout(10 * 1000);

        final String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        params.addParameter("order_id", order_id);
        params.addParameter("token", token);
        showProgressDialog("正在加载...", true);

        x.http().post(params, new PaymentCallback(PaymentOrderActivity.this));
    }

    /**
     * Holds an explicit activity reference and writes the parsed order, class list and views
     * straight into it.
     */
    class PaymentCallback implements Callback.CommonCallback<String> {

        private final PaymentOrderActivity activity;

        PaymentCallback(PaymentOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            Log.i("订单详情的数据", result);
            if (!TextUtils.isEmpty(result)) {
                activity.payOrderInfo = new Gson().fromJson(result, PayOrderInfo.class);
                activity.classlistBeans = activity.payOrderInfo.getClasslist();
                // The class list goes to the adapter before initData, so the list and the header
                // fields come from the same response.
                activity.mAdapter.setDatas(activity.classlistBeans);
                activity.initData();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // On error the views keep their initial state.
            Log.i("error", "error");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Runs after success or error, so the dialog always closes and the scroll view is
            // shown scrolled to the top.
            activity.dismissProgressDialog();
            activity.scrollView.smoothScrollTo(0, 0);
            activity.scrollView.setVisibility(View.VISIBLE);
        }
    }

    // Accessors used by PaymentResultCallback
    ReturnResult getReturnResult() {
        return returnResult;
    }

    void setReturnResult(ReturnResult returnResult) {
        this.returnResult = returnResult;
    }

    /**
     * Exposes BaseActivity's startActivityForResult(Class, int) to PaymentResultCallback within
     * the package.
     */
    void launchActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(cls, requestCode);
    }

    void closeProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns result code 273 has that code passed on to this activity's caller,
        // and this activity then closes.
        if (resultCode == 273) {
            setResult(273);
            finish();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();

        // The flag is read as a Boolean that defaults to false; it is cleared before finishing so
        // that a later resume does not finish again.
        boolean wx = (Boolean)SharedPreferencesUtils.getParam(this,"wxpay",false);
		if(wx){
			SharedPreferencesUtils.setParam(this,"wxpay",false);
			setResult(273);
            finish();
		}
    }

}

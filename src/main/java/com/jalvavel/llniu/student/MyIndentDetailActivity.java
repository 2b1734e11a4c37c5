/*
 * Shows one order's details and offers the actions that fit its state. The order comes in the
 * "indent" extra. doLogicBeforeInitView builds three POST parameter sets from its id and the
 * stored session token, and doLogicAfterInitView loads the order through postRequest. initWindow
 * then fills the views and reveals the action layout that matches the state title. Give-up and
 * cancel-refund post through submitRequest, while pay and refund open other screens for a result.
 * Each path that completes sets result 272 and closes this screen.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.IndentTimesAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MyIndentInfo;
import com.jalvavel.llniu.beans.PayOrderInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyIndentDetailActivity extends BaseActivity {

    /**
     * Last parsed response from submitRequest; only its msg and result fields are read.
     */
    private ReturnResult mReturnResult;
    private LinearLayout mIndentYZF;
    private LinearLayout mIndentTKZ;
    private LinearLayout mIndentDZF;
    private LinearLayout mIndentLayout;
    private Button mIndentWantToGiveUp;
    private Button mIndentGiveUpPay;
    private Button mIndentPay;
    private Button mIndentGiveUp;
    private ScrollListView mCourseTimeList;
    private IndentTimesAdapter adapter;
    private TextView mIndentMoney;
    private TextView mLine;
    private TextView mPayType;
    private TextView mPayMoney;
    private TextView mYouHui;
    private TextView mCourseType;
    private TextView mHourMoney;
    private TextView mCourseHour;
    private TextView mCourseName;
    private TextView mIndentState;
    private TextView mIndentCode;
    private ScrollView mScroll;
    /**
     * Built once in doLogicBeforeInitView from the same order id and token, and reused on every
     * click.
     */
    private RequestParams mGiveUpRefundParams;
    private RequestParams mGiveUpIndentParams;
    private RequestParams mIntentInfo;
    private MyIndentInfo mMyIndentInfo;
    private TextView mTeacherLevel;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_indent_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("订单详情", 0, 0);
        title_left.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Every request and both launched screens use this order's id, so the rest of the
            // screen depends on this extra.
            mMyIndentInfo = (MyIndentInfo) bundle.getSerializable("indent");
            Log.i("sss", mMyIndentInfo.toString());
        }
        // Session token saved in preferences under app_session_key and sent with all three
        // requests.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        //取消退款的参数
        mGiveUpRefundParams = new RequestParams("http://api.example/UserAPP33/MyOrders/doCancelBack");
        // Each request gives up connecting after 10000 ms, that is 10 seconds.
        mGiveUpRefundParams.setConnectTimeout(10000);
        mGiveUpRefundParams.addParameter("token", token);
        mGiveUpRefundParams.addParameter("order_id", mMyIndentInfo.getOrder_id());
        //放弃订单的参数
        mGiveUpIndentParams = new RequestParams("http://api.example/UserAPP33/MyOrders/delOrder");
        mGiveUpIndentParams.setConnectTimeout(10000);
        mGiveUpIndentParams.addParameter("token", token);
        mGiveUpIndentParams.addParameter("order_id", mMyIndentInfo.getOrder_id());
        //请求订单的参数
        mIntentInfo = new RequestParams("http://api.example/UserAPP33/Orders/orderInfo");
        mIntentInfo.setConnectTimeout(10000);
        mIntentInfo.addParameter("order_id", mMyIndentInfo.getOrder_id());
        mIntentInfo.addParameter("token", token);
    }

    @Override
    protected void initView() {
        mScroll = (ScrollView) findViewById(R.id.my_indent_detail_scroll);
        mIndentCode = (TextView) findViewById(R.id.my_indent_detail_code);
        mIndentState = (TextView) findViewById(R.id.my_indent_detail_state);
        mCourseName = (TextView) findViewById(R.id.my_indent_detail_course_name);
        mCourseHour = (TextView) findViewById(R.id.my_indent_detail_course_hour);
        mCourseType = (TextView) findViewById(R.id.my_indent_detail_teacher_type);
        mTeacherLevel = (TextView) findViewById(R.id.my_indent_detail_teacher_level);
        mHourMoney = (TextView) findViewById(R.id.my_indent_detail_hour_money);
        mYouHui = (TextView) findViewById(R.id.my_indent_detail_youhui);
        mPayMoney = (TextView) findViewById(R.id.my_indent_detail_money);
        mPayType = (TextView) findViewById(R.id.my_indent_detail_pay_type);
        mLine = (TextView) findViewById(R.id.my_indent_detail_line);
        mIndentMoney = (TextView) findViewById(R.id.my_indent_detail_indent_money);
        mCourseTimeList = (ScrollListView) findViewById(R.id.my_indent_detail_list);
        mIndentGiveUp = (Button) findViewById(R.id.my_indent_detail_give_up_indent);
        mIndentPay = (Button) findViewById(R.id.my_indent_detail_pay);
        mIndentGiveUpPay = (Button) findViewById(R.id.my_indent_detail_give_up_pay);
        mIndentWantToGiveUp = (Button) findViewById(R.id.my_indent_detail_want_give_up);
        mIndentLayout = (LinearLayout) findViewById(R.id.my_indent_detail_indent);
        mIndentDZF = (LinearLayout) findViewById(R.id.my_indent_detail_dzf);
        mIndentTKZ = (LinearLayout) findViewById(R.id.my_indent_detail_tkz);
        mIndentYZF = (LinearLayout) findViewById(R.id.my_indent_detail_yzf);

        // Starts empty and is filled by initWindow from the order's want_times string.
        adapter = new IndentTimesAdapter(MyIndentDetailActivity.this);
        mCourseTimeList.setAdapter(adapter);

        mIndentGiveUp.setOnClickListener(this);
        mIndentPay.setOnClickListener(this);
        mIndentGiveUpPay.setOnClickListener(this);
        mIndentWantToGiveUp.setOnClickListener(this);
    }

    /**
     * The load starts only once the views exist, since the response is written straight into them.
     * mIntentInfo must already have been built in doLogicBeforeInitView.
     */
    @Override
    protected void doLogicAfterInitView() {

        //请求资料
        postRequest();
    }

    private void postRequest() {
        showProgressDialog("正在加载中", true);
        // Only a non-empty body is parsed. onFinished closes the progress dialog whatever the
        // outcome, so an error or cancel leaves the screen unfilled and shows no message.
        x.http().post(mIntentInfo, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The body is parsed as a PayOrderInfo, and only its cdata part is shown.
                    PayOrderInfo payOrderInfo = new Gson().fromJson(result, PayOrderInfo.class);
                    initWindow(payOrderInfo.getCdata());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Writes one order's fields into the views. The state title picks both the colour of the state
     * text and which action layout becomes visible.
     */
    private void initWindow(PayOrderInfo.CdataBean cdata) {
        //订单编号
        mIndentCode.setText(cdata.getOrder_num());
        //订单状态
        switch (cdata.getStatetitle()) {
            // Each of the first three states shows exactly one action layout. The refunded state
            // only greys the text, and any other title leaves the colour untouched and shows no
            // actions.
            case "已支付":
                mIndentState.setTextColor(Color.parseColor("#04be02"));
                mIndentYZF.setVisibility(View.VISIBLE);
                break;
            case "待支付":
                mIndentState.setTextColor(Color.parseColor("#fe525d"));
                mIndentDZF.setVisibility(View.VISIBLE);
                break;
            case "退款中":
                mIndentState.setTextColor(Color.parseColor("#239ded"));
                mIndentTKZ.setVisibility(View.VISIBLE);
                break;
            case "已退款":
                mIndentState.setTextColor(Color.parseColor("#999999"));
                break;
        }
        // The title is set after the switch, so states without a case are still displayed.
        mIndentState.setText(cdata.getStatetitle());
        //课程名称
        mCourseName.setText(cdata.getCourse_name());
        //课时数
        mCourseHour.setText(cdata.getHour_count() + "课时");
        //老师类型
        mCourseType.setText(cdata.getCourse_form());
        //老师级别
        mTeacherLevel.setText(cdata.getTeacher_lev_name());
        //每课时价格
        mHourMoney.setText("¥" + Utils.getDotTwoNum(cdata.getHour_price() + "") + "/课时");
        //优惠内容
        mYouHui.setText(cdata.getDiscount_remark());
        //订单实际金额
        mPayMoney.setText("¥" + Utils.getDotTwoNum(cdata.getOrder_money() + ""));
        //支付方式
        mPayType.setText(cdata.getPay_way().equals("1") ? "微信支付" : "支付宝支付");

        // want_times holds lesson times joined by '-', so "a-b-c" becomes three list rows. A null
        // or empty value leaves the list as it was.
        if (!TextUtils.isEmpty(cdata.getWant_times())) {
            //每节课时间
            adapter.setDatas(Arrays.asList(cdata.getWant_times().split("-")));
        }

        // 滑动到头部
        mScroll.smoothScrollTo(0, 0);
        // The scroll view is revealed only here, so it appears only after a load that returned
        // data.
        mScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Give-up and cancel-refund post at once. Pay and refund open another screen with request
     * codes 1 and 0, which onActivityResult uses to tell the two returns apart.
     */
    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.my_indent_detail_give_up_indent:
                //放弃订单
                submitRequest(mGiveUpIndentParams);
                break;
            case R.id.my_indent_detail_pay:
                //订单支付
                Bundle bundle1 = new Bundle();
                // The payment screen gets only the order id; its result returns under request code
                // 1.
                bundle1.putString("order_id", mMyIndentInfo.getOrder_id());
                startActivityForResult(PaymentOrderActivity.class, bundle1, 1);
                break;
            case R.id.my_indent_detail_give_up_pay:
                //取消退款
                submitRequest(mGiveUpRefundParams);
                break;
            case R.id.my_indent_detail_want_give_up:
                Bundle bundle = new Bundle();
                bundle.putString("order_id", mMyIndentInfo.getOrder_id());
                //申请退款
                startActivityForResult(ApplyRefundActivity.class, bundle, 0);
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * Shared by give-up and cancel-refund: posts the given parameters and shows the server's msg
     * as a toast whatever its result. Only when result is "ok" does it report 272 to the caller
     * and close.
     */
    private void submitRequest(RequestParams requestParams) {
        showProgressDialog("正在提交...", true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                    Toast.makeText(MyIndentDetailActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    if ("ok".equals(mReturnResult.getResult())) {
                        // This is the same code onActivityResult sets, so the caller sees one code
                        // for every completed action.
                        setResult(272);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 (the refund screen) counts as done on RESULT_OK, and request 1 (the payment
        // screen) only on 273. Any other combination keeps this screen open.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(272);
            finish();
        }
        if (resultCode == 273 && requestCode == 1) {
            setResult(272);
            finish();
        }
    }
}

/*
 * Lets a student request a refund for one order. It reads the order id from the launching Intent,
 * loads the hours and money still left on that order, and posts a typed reason back to the server.
 * Two xUtils requests are built once with the same session token and order id: the first is posted
 * when the views are ready, and the second each time a valid reason is submitted. The title bar's
 * right button acts as the submit button and changes colour as the reason field gains or loses
 * text. A successful submission returns RESULT_OK to the caller and closes the page.
 */
package com.jalvavel.llniu.student;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ApplyBack;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 写申请退款的页面
 */

public class ApplyRefundActivity extends BaseActivity {


    /**
     * Holds the "order_id" extra; stays null when the Intent carries no extras.
     */
    private String order_id;
    private RequestParams mParams;
    /**
     * Prepared up front with the token and order id; the reason is added only in submitRequest.
     */
    private RequestParams mSubmitParams;
    private ApplyBack mApplyBack;
    private TextView mHaveHour,mHaveMoney;
    private EditText mCause;
    private LinearLayout mParent;
    private ReturnResult mReturnResult;

    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.activity_apply_refund);
    }

    @Override
    protected void doLogicBeforeInitView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            order_id = bundle.getString("order_id");
        }

        initTitles("申请退款",0,0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("提交");
        // Submit starts dimmed because the reason field is empty; the TextWatcher below brightens
        // it once text is typed.
        title_right.setTextColor(Color.parseColor("#bfbfbf"));
        title_right.setOnClickListener(this);

        // Session token saved under "app_session_key", defaulting to an empty string when none is
        // stored.
        String token = (String) SharedPreferencesUtils.getParam(ApplyRefundActivity.this, "app_session_key", "");

        mParams = new RequestParams("https://app.example/UserAPP33/MyOrders/backMoney");
        // 10000 ms, so a connection that takes longer than 10 seconds ends in onError.
        mParams.setConnectTimeout(10000);

        mSubmitParams = new RequestParams("https://app.example/UserAPP33/MyOrders/doBackMoney");
        mSubmitParams.setConnectTimeout(10000);

        mParams.addParameter("token",token);
        mParams.addParameter("order_id",order_id);

        mSubmitParams.addParameter("token",token);
        mSubmitParams.addParameter("order_id",order_id);
    }

    @Override
    protected void initView() {
        mHaveHour = (TextView) findViewById(R.id.apply_refund_hour);
        mHaveMoney = (TextView) findViewById(R.id.apply_refund_money);
        mCause = (EditText) findViewById(R.id.apply_refund_edit);
        mParent = (LinearLayout) findViewById(R.id.apply_refund_parent);
    }

    @Override
    protected void doLogicAfterInitView() {
        // The dialog is closed in onFinished, which xUtils calls after success, error or cancel
        // alike.
        showProgressDialog("正在加载...",true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    Log.i("apply","apply--"+result);
                    mApplyBack = new Gson().fromJson(result,ApplyBack.class);
                    // This is the only place mParent is made visible, so an empty reply leaves the
                    // refund details hidden.
                    if (mApplyBack!=null){
                        mHaveHour.setText(mApplyBack.getMsg().getSurplus_hours());
                        // The money value is turned into a string before Utils.getDotTwoNum and
                        // again after, so setText always receives a String.
                        mHaveMoney.setText(""+Utils.getDotTwoNum(""+mApplyBack.getMsg().getSurplus_money()));
                        mParent.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(ApplyRefundActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });

        mCause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colour follows the current length: any character, even a space, turns the button
                // white, and clearing the field dims it again. Only the colour changes; the button
                // stays clickable either way.
                if (s.length()>0){
                    title_right.setTextColor(Color.parseColor("#FFFFFFFF"));
                }else {
                    title_right.setTextColor(Color.parseColor("#bfbfbf"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                // Length is checked on the untrimmed text: 101 or more characters shows a toast, 1
                // to 100 submits, and an empty field does nothing.
                if (mCause.getText().toString().length()>100){
                    Utils.showToast(ApplyRefundActivity.this,"内容已经超出了规定限制，请修改后提交",Toast.LENGTH_SHORT);
                }else if (mCause.getText().toString().length()>0){
                    submitRequest();
                }else if (mCause.getText().toString().length()==0){

                }

                break;
        }
    }

    private void submitRequest() {

        showProgressDialog("正在提交...",true);
        // The reason is trimmed here before sending, unlike the length check in onEventClick.
        String content = mCause.getText().toString().trim();
        mSubmitParams.addParameter("back_reason",content);
        x.http().post(mSubmitParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    mReturnResult = new Gson().fromJson(result,ReturnResult.class);
                    Toast.makeText(ApplyRefundActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    // Only a result equal to "ok" closes the page with RESULT_OK; otherwise the
                    // server message has already been toasted and the user can edit the reason and
                    // try again.
                    if ("ok".equals(mReturnResult.getResult())){
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(ApplyRefundActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }
}

/*
 * Shows the result screen for a WeChat payment and reacts to the payment response.
 * setContentLayout reads the "wxpay_window" preference into payType and picks one of two layouts
 * from it. It then creates the IWXAPI and hands it the launching intent; onNewIntent hands later
 * intents to the same instance, and the SDK reports the outcome through onResp. payType is shared
 * state: "default" means a plain order payment that closes itself three seconds after success, and
 * any other value means a sign-up payment whose success is reported to the server with the stored
 * order_key. The buttons, the back key and the delayed success close all set result code 273, and
 * a 273 coming back from the event list closes this screen too.
 */
package com.jalvavel.llniu.student.wxapi;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.MyEventActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Constants;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private String payType;
    private TextView toEvent;

    @Override
    protected void setContentLayout() {
        // "default" is used when the preference is absent; the value is kept in a field because
        // doLogicBeforeInitView and paySuccess both branch on it.
        payType = (String) SharedPreferencesUtils.getParam(this, "wxpay_window", "default");
        if ("default".equals(payType)) {
            setContentView(R.layout.activity_pay_sussce);
        } else {
            setContentView(R.layout.activity_apply_succeed);

            // The events button is looked up only for the sign-up layout, so toEvent stays null
            // for the default one.
            toEvent = (TextView) findViewById(R.id.success_to_event);
            toEvent.setOnClickListener(this);
        }
        findViewById(R.id.success_finish).setOnClickListener(this);

        // The API is stored in a field because onNewIntent reuses this same instance; handleIntent
        // may call onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("订单支付", 0, 0);
        title_left.setOnClickListener(this);
        // A plain order payment hides the back arrow, so the user leaves through the finish button
        // or the back key.
        if ("default".equals(payType)) {
            title_left.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.success_finish:
            case R.id.title_left:
                // Result code 273 is the value onActivityResult below also treats as the signal to
                // close.
                setResult(273);
                finish();
                break;
            case R.id.success_to_event://跳入活动列表
                // Opened for result so that a 273 returned from the event list reaches
                // onActivityResult and closes this screen as well.
                startActivityForResult(MyEventActivity.class, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the superclass finishes, so the caller receives 273.
        setResult(273);
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest payment response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("wxpay", req.toString() + "");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("wxpay", resp.errCode + "");
        // Codes other than 0, -1 and -2 leave the screen open with no message.
        if (resp.errCode == 0) {
            paySuccess(resp);
        } else if (resp.errCode == -1) {
            Log.i("wxpay", "已取消支付" + resp.errCode);
            shortToast("已取消支付");
            finish();
        } else if (resp.errCode == -2) {
            Log.i("wxpay", "支付失败" + resp.errCode);
            shortToast("支付失败");
            finish();
        }
    }

    /**
     * Stores true under "wxpay", then branches on payType. Example: payType "default" starts a
     * thread that waits 3000 ms, then sets 273 and finishes; any other payType posts order_key to
     * the pay-success endpoint.
     */
    private void paySuccess(BaseResp resp) {
        Log.i("wxpay", "支付成功" + resp.errCode);

        SharedPreferencesUtils.setParam(WXPayEntryActivity.this, "wxpay", true);

        if ("default".equals(payType)) {//非报名申请
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        setResult(273);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } else {//报名申请
            // Nothing is sent when no order_key is stored or it is empty.
            if (!TextUtils.isEmpty((String) SharedPreferencesUtils.getParam(this, "order_key", ""))) {
                RequestParams params = new RequestParams("http://app.server.example/UserAPP33/Pay/paySuccess");
                params.addParameter("order_key", SharedPreferencesUtils.getParam(this, "order_key", ""));
                x.http().post(params, getCallback());
            }
        }
    }

    /**
     * Every handler is empty, so the server reply, errors and cancellation all go unhandled.
     */
    @NonNull
    private Callback.CommonCallback<String> getCallback() {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the 273 from MyEventActivity up to this activity's caller.
        if (resultCode == 273) {
            setResult(273);
            finish();
        }
    }
}

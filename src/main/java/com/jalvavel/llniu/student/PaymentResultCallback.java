/*
 * Handles the payment response for PaymentOrderActivity by parsing it as a ReturnResult and
 * storing it on the activity. A result of "ok" opens PaySussceActivity with request code 0, and
 * any other result shows the server's msg as a toast. Errors show the Utils network dialog, and
 * onFinished closes the progress dialog after success or error.
 */
package com.jalvavel.llniu.student;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.Utils;

import org.xutils.common.Callback;

public class PaymentResultCallback implements Callback.CommonCallback<String> {

    private final PaymentOrderActivity activity;

    PaymentResultCallback(PaymentOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        Log.i("支付订单的数据", result);
        if (!TextUtils.isEmpty(result)) {

            // The result is stored on the activity, so the checks below and any later
            // getReturnResult call read this same response.
            activity.setReturnResult(new Gson().fromJson(result, ReturnResult.class));

            if (activity.getReturnResult().getResult().equals("ok")) {
                activity.launchActivityForResult(PaySussceActivity.class, 0);
            } else {
                Utils.showToast(activity,activity.getReturnResult().getMsg(),Toast.LENGTH_SHORT);
            }


        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.i("error", "error");
        Utils.interinetDialog(activity);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {
        activity.closeProgressDialog();
    }
}

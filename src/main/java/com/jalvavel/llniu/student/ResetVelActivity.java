/*
 * First step of the password reset: it shows the saved phone number masked, requests a
 * verification code for it, and checks the code the user types before opening
 * ResetPasswordActivity. The phone number comes from the "phoneNum" preference rather than from
 * user input, and both server calls send it. Sending a code keeps the send link disabled until at
 * least 500 ms after the tap, and checking a code keeps submit disabled until the request
 * finishes. When the next screen reports result code 272, this one returns 272 too and closes.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.CountDownTimerUtils;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//重置密码第一步;输入验证码
public class ResetVelActivity extends BaseActivity {
    private TextView reset_phoneNum;
    private String phoneNum;
    private TextView reset_ver_yan;
    private EditText reset_ver;
    private ReturnResult returnResult;
    private Button reset_submit;
    /**
     * Time of the last send-code tap; clickVerCode uses it to hold the link disabled for at least
     * 500 ms.
     */
    private long clickTimes;
    /**
     * Code captured when the check request is sent, kept so it can be forwarded to
     * ResetPasswordActivity.
     */
    private String code;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_reset_vel);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Falls back to an empty string when no phone is saved; the masked label is then left
        // unset.
        phoneNum = (String) SharedPreferencesUtils.getParam(this, "phoneNum", "");
    }

    @Override
    protected void initView() {
        initTitles("重置密码", 0, 0);
        reset_phoneNum = (TextView) findViewById(R.id.reset_phoneNum);
        reset_ver_yan = (TextView) findViewById(R.id.reset_ver_yan);
        reset_ver = (EditText) findViewById(R.id.reset_ver);
        reset_submit = (Button) findViewById(R.id.reset_submit);
        reset_submit.setEnabled(false);
        reset_ver.addTextChangedListener(watcher_ver);
        title_left.setOnClickListener(this);
        reset_ver_yan.setOnClickListener(this);
        reset_submit.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        //限制输入验证码的长度
        reset_ver.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        if (!TextUtils.isEmpty(phoneNum)) {
            // Keeps the first three characters and everything from the eighth on, so "13812345678"
            // becomes "138****5678"; the number needs at least seven characters.
            String phoneTel = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
            reset_phoneNum.setText(phoneTel);
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.reset_ver_yan://获取验证码
                // Disabled at once so repeated taps do not send several code requests;
                // clickVerCode enables it again after the request ends.
                reset_ver_yan.setEnabled(false);
                clickTimes = System.currentTimeMillis();
                getVerRequest();
                break;
            case R.id.reset_submit://按钮
                //验证验证码是否正确
                int vscode = reset_ver.getText().toString().length();
                // With the length filter capping input at six, this check means only codes of
                // exactly six characters are submitted.
                if (vscode < 6) {
                    sureDialog("验证码不正确，请重新输入");
                } else {
                    reset_submit.setEnabled(false);
                    showProgressDialog("验证中...", true);
                    testVerRequest();
                }
                break;
        }
    }

    /**
     * Confirming clears the code field, which in turn disables the submit button through
     * watcher_ver.
     */
    public void sureDialog(String msg) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示", msg);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                reset_ver.setText("");
            }
        });
    }

    private TextWatcher watcher_ver = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables submit; the six-character rule is enforced only on click.
            if (s == null || s.length() == 0) {
                reset_submit.setBackgroundResource(R.drawable.btn_shape_s);
                reset_submit.setEnabled(false);
            } else {
                reset_submit.setBackgroundResource(R.drawable.btn_shape_n);
                reset_submit.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //获取验证码
    private void getVerRequest() {
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Regist/sendCode");
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", phoneNum);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("获取验证码返回的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // On "ok" a 120000 ms countdown ticking every 1000 ms is started on the send
                    // link.
                    if (returnResult.getResult().equals("ok")) {
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(reset_ver_yan, 120000, 1000);
                        mCountDownTimerUtils.start();
                        reset_ver_yan.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        sureDialog(returnResult.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(ResetVelActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs when the request ends, so re-enabling the link is scheduled after success
                // and failure alike.
                clickVerCode();
            }
        });
    }

    //按钮至少保持禁用500毫秒后再恢复
    private void clickVerCode() {
        // Elapsed time since the tap: a reply after 200 ms posts the re-enable 300 ms later, while
        // a reply after 800 ms re-enables at once.
        long clickTimeTemp = System.currentTimeMillis() - clickTimes;
        if (clickTimeTemp < 500) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset_ver_yan.setEnabled(true);
                }
            }, 500 - clickTimeTemp);
        } else {
            reset_ver_yan.setEnabled(true);
        }
    }

    //验证手机号和验证码
    private void testVerRequest() {
        // Captured before sending so the exact value checked is the one forwarded on success.
        code = reset_ver.getText().toString();
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Regist/checkCode");
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", phoneNum);
        params.addParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("检验验证码返回回来的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    if (returnResult.getResult().equals("ok")) {
                        Intent intent = new Intent(ResetVelActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("userPhone", phoneNum);
                        intent.putExtra("code", code);
                        // Request code 272 pairs with the result code checked in onActivityResult.
                        startActivityForResult(intent,272);
                    } else {
                        sureDialog(returnResult.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(ResetVelActivity.this);
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
                // Re-enabled whatever the outcome so the user can try again.
                reset_submit.setEnabled(true);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    // Only 272, set by ResetPasswordActivity after its login succeeds, closes this screen; a back
    // press returns a different code and leaves it open.
    if(resultCode==272){
        setResult(272);
        finish();
    }


    }
}

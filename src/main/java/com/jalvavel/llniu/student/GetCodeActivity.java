/*
 * Runs the phone-code step used by both registration and password recovery. The "id" extra picks
 * the flow. With "1" a code is sent as soon as the screen opens, and a passed check opens
 * SetPasswordActivity; any other value waits for the user to tap the send view and opens
 * ResetPasswordActivity. getVerRequest asks the server to send a code, clickVerCode re-enables the
 * send view no sooner than 500 ms after the tap, and testVerRequest posts the phone and code for
 * checking. A 272 result from the next screen is passed up and this screen closes.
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
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetCodeActivity extends BaseActivity {
    private EditText id_register_ver_tel;
    private EditText id_register_ver;
    private String phoneNum;
    private String code;
    /**
     * Time of the last send tap; clickVerCode reads it to hold the send view disabled for at least
     * 500 ms.
     */
    private long clickTimes;
    private TextView id_register_ver_yan;
    private Button id_register_submit;
    private ReturnResult returnResult;
    /**
     * Compared with "1" to decide whether a code is sent on open and which screen follows a passed
     * check.
     */
    private String id;
    private Intent intent;
    /**
     * Handle of the latest send-code request only; the check request is not kept, so onDestroy can
     * cancel only the send.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_get_code);
    }

    @Override
    protected void doLogicBeforeInitView() {
                intent = getIntent();
                 phoneNum = intent.getStringExtra("tel");
        id = intent.getStringExtra("id");
    }

    @Override
    protected void initView() {
        initTitles("填写验证码", 0, 0);
        id_register_ver_tel = (EditText) findViewById(R.id.id_register_ver_tel);
        id_register_ver=(EditText) findViewById(R.id.id_register_ver);
        id_register_ver_yan= (TextView) findViewById(R.id.id_register_ver_yan);
        id_register_submit = (Button) findViewById(R.id.id_register_submit);
        id_register_submit.setEnabled(false);
        id_register_ver_tel.addTextChangedListener(watcher);
        id_register_ver.addTextChangedListener(watcher_ver);
        id_register_ver_yan.setOnClickListener(this);
        id_register_submit.setOnClickListener(this);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        id_register_ver_tel.setText(phoneNum);
        // Caps codes at 6 characters; the submit check also rejects shorter ones, so only codes of
        // exactly 6 characters are sent.
        id_register_ver.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Requires the "id" extra to be present; with "1" the code is requested at once and the
        // send view is locked as if it had been tapped.
        if (id.equals("1")){
            id_register_ver_yan.setEnabled(false);
            clickTimes=System.currentTimeMillis();
            getVerRequest();
        }

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.id_register_ver_yan:

               // Locked before the request so a second tap can't start another send; clickVerCode
               // unlocks it.
               id_register_ver_yan.setEnabled(false);
                clickTimes=System.currentTimeMillis();
                getVerRequest();

                break;
            case R.id.id_register_submit:
                // A code shorter than 6 characters fails here without any request, and the
                // dialog's OK then clears the field.
                if (id_register_ver.getText().toString().length() < 6) {
                    sureDialog("验证码不正确，请重新输入");
                    return;
                }
                // Re-enabled in testVerRequest's onFinished, whether the check succeeds or fails.
                id_register_submit.setEnabled(false);
                showProgressDialog("验证中...", true);
                testVerRequest();
                break;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancelable!=null){
            cancelable.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards 272 up to the caller, as ForgetPasswordActivity does, so the chain of screens
        // closes together.
        if (resultCode==272){
            setResult(272);
            finish();
        }
    }
    private TextWatcher watcher_ver = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables submit for any non-empty code; the length is checked only when submit is
            // clicked.
            if (s != null && s.length() != 0) {
                id_register_submit.setBackgroundResource(R.drawable.btn_shape_n);
                id_register_submit.setEnabled(true);
            } else {
                id_register_submit.setBackgroundResource(R.drawable.btn_shape_s);
                id_register_submit.setEnabled(false);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

           // Reformatting of the phone field is left to Utils.phoneNum, which receives this
           // callback's own arguments.
           Utils.phoneNum(s,start,before,count,id_register_ver_tel);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 获取验证码
     */
    private void getVerRequest() {
        // Reads the number back from the field with spaces removed, so any edit to the phone field
        // is what gets sent and later checked.
        phoneNum = id_register_ver_tel.getText().toString().trim().replace(" ","");
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Regist/sendCode");
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", phoneNum);
        cancelable=x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("sssss", result);
                    if (!TextUtils.isEmpty(result)) {
                        returnResult = new Gson().fromJson(result, ReturnResult.class);
                        if (returnResult.getResult().equals("ok")) {
                            // Started only on an "ok" reply, on the send view with the values
                            // 120000 and 1000.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(id_register_ver_yan, 120000, 1000);
                            mCountDownTimerUtils.start();
                            // After a code is sent, switches the code field to numeric input and
                            // toggles the soft keyboard.
                            id_register_ver.setInputType(InputType.TYPE_CLASS_NUMBER);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            sureDialog(returnResult.getMsg());
                        }
                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("kk", "onError: ");
                Utils.interinetDialog(GetCodeActivity.this);

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.i("kk", "onCancelled: ");
            }

            @Override
            public void onFinished() {
                Log.i("kk", "onFinished: ");
                // Unlocks the send view through clickVerCode after success, error or cancel alike.
                clickVerCode();

            }
        });




    }
    /**
     * Keeps the send view disabled for at least 500 ms after the tap. If the request finished 200
     * ms after clickTimes, the re-enable is posted 300 ms later; at 700 ms it happens at once.
     */
    private void clickVerCode(){
        long currentTimes=System.currentTimeMillis();
        final long delayedTime=currentTimes-clickTimes;
        if (delayedTime<500){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    id_register_ver_yan.setEnabled(true);
                }
            }, 500 - delayedTime);
        }else {
            id_register_ver_yan.setEnabled(true);
        }

    }
    /**
     * 校验验证码
     */
    private void testVerRequest() {
        // The code is paired with phoneNum, which comes from the intent or, if a send request ran,
        // from the stripped field.
        code = id_register_ver.getText().toString().trim();
        Log.i("code"," "+code);
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Regist/checkCode");
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", phoneNum);
        params.addParameter("code", code);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("sssss", result);
                    if (!TextUtils.isEmpty(result)) {
                        returnResult = new Gson().fromJson(result, ReturnResult.class);
                        if (returnResult.getResult().equals("ok")) {
                           // A passed check carries the phone and code on to the next screen,
                           // chosen by id: SetPasswordActivity for "1", ResetPasswordActivity for
                           // anything else.
                           if (id.equals("1")){
                               Intent intent = new Intent(GetCodeActivity.this, SetPasswordActivity.class);
                               intent.putExtra("userPhone", phoneNum);
                               intent.putExtra("code", code);
                               startActivityForResult(intent, 0);
                           }else {
                               Intent intent = new Intent(GetCodeActivity.this, ResetPasswordActivity.class);
                               intent.putExtra("userPhone", phoneNum);
                               intent.putExtra("code", code);
                               startActivityForResult(intent, 0);
                           }
                        } else {
                            // A failed check shows the server's msg, and OK in that dialog clears
                            // the code field for re-entry.
                            sureDialog(returnResult.getMsg());
                        }
                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(GetCodeActivity.this);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Unlocks submit and closes the progress dialog shown by onEventClick, whatever
                // the outcome.
                id_register_submit.setEnabled(true);
               dismissProgressDialog();

            }
        });

    }
    /**
     * 弹出对话框
     */
    public void sureDialog(String msg) {
        // Unlike the notice in ForgetPasswordActivity, OK here empties the code field, and that
        // includes dialogs raised by send failures.
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示", msg);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
              id_register_ver.setText("");
            }
        });
    }
}

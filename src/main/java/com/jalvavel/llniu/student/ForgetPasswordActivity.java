/*
 * Collects a phone number for password recovery, formats it as the user types, and asks the server
 * whether it is registered before moving on to code entry. The text watcher keeps userPhone and
 * the Next button's enabled state in step with the field. onEventClick validates the number,
 * disables the button and calls verifyRequest, whose onFinished re-enables it. On an "ok" reply
 * GetCodeActivity is opened for result with the phone and id "2". A 272 result from it is passed
 * back up and this screen closes.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText id_find_tel;
    private Button id_find_next;
    /**
     * Reset to empty at the start of each reformat, so its initial space is never part of the
     * output.
     */
    private String inputStr = " ";
    /**
     * Set while the watcher rewrites the field, so a nested onTextChanged fired by setText that
     * reports one inserted character only clears the flag instead of reformatting again.
     */
    private boolean isRun = false;
    /**
     * Holds the raw field text, spaces included, while typing; pressing Next replaces it with the
     * space-free digits that are sent to the server.
     */
    private String userPhone;
    private char one;
    private ReturnResult returnResult;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        initTitles("找回密码", 0, 0);
        id_find_tel = (EditText) findViewById(R.id.id_find_tel);
        id_find_next = (Button) findViewById(R.id.id_find_next);
        title_name = (TextView) findViewById(R.id.title_name);
        id_find_tel.addTextChangedListener(watcher);
        title_left.setOnClickListener(this);
        id_find_next.setOnClickListener(this);
        id_find_next.setEnabled(false);
        // 13 characters fit eleven digits plus the two spaces the watcher inserts, e.g. "138 1234
        // 5678".
        id_find_tel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});


    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.id_find_next:
                // userPhone only becomes non-empty once the watcher has seen text, so an empty
                // field makes Next do nothing.
                if (!TextUtils.isEmpty(userPhone)) {
                    userPhone = id_find_tel.getText().toString().trim().replace(" ", "");
                    // After spaces are stripped the number must be exactly 11 digits and start
                    // with 1; either failure shows a dialog and leaves the button enabled.
                    if (userPhone.length() != 11) {
                        sureDialog("手机号码错误");
                        return;
                    }
                    one = userPhone.charAt(0);
                    if (!(one + "").equals("1")) {
                        sureDialog("手机号码错误");
                        return;
                    }
                    // Stays disabled until verifyRequest's onFinished runs, so repeated taps can't
                    // start parallel checks.
                    id_find_next.setEnabled(false);
                    showProgressDialog("验证中...", true);
                    verifyRequest();
                }
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 272 is forwarded unchanged, so the whole recovery chain closes back to the screen that
        // started it.
        if (resultCode == 272) {
            setResult(272);
            finish();
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            userPhone = s.toString();
            if (s != null && s.length() != 0) {
                id_find_next.setBackgroundResource(R.drawable.btn_shape_n);
                id_find_next.setEnabled(true);
            } else {
                id_find_next.setBackgroundResource(R.drawable.btn_shape_s);
                id_find_next.setEnabled(false);
            }
            // Only a single inserted character triggers reformatting; deletions and
            // multi-character changes leave the text as it is.
            if (count == 1) {
                if (isRun) {
                    isRun = false;
                } else {
                    isRun = true;
                    inputStr = "";
                    String newStr = s.toString().replace(" ", "");
                    int index = 0;
                    // Trace for "13812345678": length 11 > 3 gives "138 " and index 3; the loop
                    // adds "1234 " (3+4 < 11) and stops at index 7 because 7+4 is not < 11; the
                    // tail then adds "5678".
                    if (3 < newStr.length()) {
                        inputStr += newStr.substring(index, 3) + " ";
                        index += 3;
                    }
                    for (; index + 4 < newStr.length(); index += 4) {
                        inputStr += newStr.substring(index, index + 4) + " ";
                    }
                    inputStr += newStr.substring(index, newStr.length());
                    id_find_tel.setText(inputStr);
                    // Places the cursor after the last character of the rewritten text.
                    id_find_tel.setSelection(inputStr.length());
                    isRun = false;
                }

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

    /**
     * 弹出对话框
     */
    public void sureDialog(String msg) {
        // Shows a one-button notice with msg; the OK listener is empty, so the dialog only
        // informs.
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示", msg);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
            }
        });
    }

    /**
     * 验证手机号是否已注册
     */

    private void verifyRequest() {
        RequestParams params = new RequestParams("http://api.example/UserAPP33/Login/checkPhoneExist");
        params.setConnectTimeout(10000);
        // Sends the space-free 11-digit value that onEventClick validated.
        params.addParameter("userPhone", userPhone);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("验证", "onSuccess: " + result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // "ok" means the number passed the check; any other result shows the server's
                    // msg text.
                    if (returnResult.getResult().equals("ok")) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, GetCodeActivity.class);
                        intent.putExtra("tel", userPhone);
                        // "2" makes GetCodeActivity wait for a manual code request, and after a
                        // passed check it opens ResetPasswordActivity instead of
                        // SetPasswordActivity.
                        intent.putExtra("id", "2");
                        startActivityForResult(intent, 0);
                    } else {
                        sureDialog(returnResult.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(ForgetPasswordActivity.this);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs whether the check passed or failed, so the progress dialog closes and Next
                // becomes usable again.
                dismissProgressDialog();
                id_find_next.setEnabled(true);
            }
        });

    }
}

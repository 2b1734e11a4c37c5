/*
 * Sends user feedback. A text watcher turns the right title button on, in white, only while the
 * message box has text, and off and grey when it is empty. Tapping it posts the trimmed message
 * with the stored session token. An "ok" reply shows the server's message in a toast and closes
 * the screen; any other reply shows the message and keeps the screen open. The left title button
 * closes the screen.
 */
package com.jalvavel.llniu.student;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {
    private EditText feedback_edt_message;
    private String token;
    private String message;
    private int textNum;
    private ReturnResult returnResult;


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        initTitles("意见反馈", 0, 0);
        feedback_edt_message = (EditText) findViewById(R.id.feedback_edt_message);
        title_right.setText("提交");
        // Starts disabled and grey; only the watcher enables it once text is typed.
        title_right.setEnabled(false);
        title_right.setTextColor(Color.GRAY);
        feedback_edt_message.addTextChangedListener(watcher);
        title_right.setOnClickListener(this);
        title_left.setOnClickListener(this);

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
            case R.id.title_right:
                feedbackRequest();
                break;
            default:
                break;

        }
    }

    private void feedbackRequest() {
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        // Trimmed before sending, while the watcher checks the untrimmed length, so input made
        // only of spaces still enables the button.
        message = feedback_edt_message.getText().toString().trim();
        RequestParams params = new RequestParams("https://app.service.example/UserAPP33/Suggests/index");
        params.setConnectTimeout(10 * 1000);
        //传递参数
        params.addParameter("content", message);
        params.addParameter("token", token);
        //发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                // Parses the reply as ReturnResult; only result "ok" closes the screen, and both
                // branches show msg.
                returnResult = new Gson().fromJson(result, ReturnResult.class);
                if (returnResult.getResult().equals("ok")) {
                    Toast.makeText(FeedbackActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
                title_right.setEnabled(true);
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
                // Runs after success or error, so the button is usable again after a failed send.
                title_right.setEnabled(true);

            }
        });

    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, deleting the last character makes the length 0, which greys out and
            // disables the button; typing one character brings it back.
            if (s == null || s.length() == 0) {
                title_right.setTextColor(Color.GRAY);
                title_right.setEnabled(false);
            } else {
                title_right.setTextColor(Color.WHITE);
                title_right.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}

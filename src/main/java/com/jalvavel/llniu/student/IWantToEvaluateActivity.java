/*
 * Collects a star rating and comment text for one class record and posts them with the stored
 * session token. The record id comes from the launch extras. On an "ok" reply the screen sets
 * result 272 and closes; otherwise it shows the server's message and stays open. A progress dialog
 * covers the request and is closed in onFinished.
 */
package com.jalvavel.llniu.student;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我要评价：给一节课打星（1-5）并写评价
 */
public class IWantToEvaluateActivity extends BaseActivity {
    private RatingBar evaluate_rating;
    private EditText evaluate_content;
    private Button evaluate_submit;
    /**
     * Read from the extras before the views exist and sent unchanged as record_id.
     */
    private String record_id;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_i_want_to_evaluate);
    }

    @Override
    protected void doLogicBeforeInitView() {
        //上课记录id
        record_id = getIntent().getExtras().getString("record_id");
    }

    @Override
    protected void initView() {
        initTitles("我要评价", 0, 0);
        evaluate_rating = (RatingBar) findViewById(R.id.evaluate_rating);
        evaluate_content = (EditText) findViewById(R.id.evaluate_content);
        evaluate_submit = (Button) findViewById(R.id.evaluate_submit);
        title_left.setOnClickListener(this);
        evaluate_submit.setOnClickListener(this);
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
            case R.id.evaluate_submit:
                // Trimmed first, so input made only of spaces counts as empty and is rejected
                // before any request.
                String content = evaluate_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.showToast(this, "请输入评价内容", Toast.LENGTH_SHORT);
                    return;
                }
                // getRating returns a float and the cast drops any fraction, so a rating of 3.5 is
                // sent as 3.
                addComment((int) evaluate_rating.getRating(), content);
                break;
        }
    }

    private void addComment(int star, String content) {
        showProgressDialog("提交中...", true);
        // Falls back to an empty string when no session key has been stored.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("http://app.example/UserAPP33/Comment/addComment");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("token", token);
        params.addParameter("record_id", record_id);
        params.addParameter("user_evaluate_star", star);
        params.addParameter("user_evaluate_content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReturnResult returnResult = new Gson().fromJson(result, ReturnResult.class);
                // Comparing from the literal side means a null result field takes the else branch
                // instead of throwing.
                if ("ok".equals(returnResult.getResult())) {
                    // A caller waiting for a result sees 272 only after a successful submit.
                    setResult(272);
                    finish();
                } else {
                    Utils.showToast(IWantToEvaluateActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showToast(IWantToEvaluateActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closes the dialog opened at the start of addComment.
                dismissProgressDialog();
            }
        });
    }
}

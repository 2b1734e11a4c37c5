/*
 * Lets the user change their nickname. The stored name is read from preferences and placed in an
 * input capped at 10 characters, and a watcher turns the title-bar save button on only while the
 * field has text. Saving posts the session token and the new name. An "ok" result stores the name
 * locally and closes the screen, and any other result shows the server message in a dialog. The
 * save button is disabled while the request runs and enabled again in onFinished.
 */
package com.jalvavel.llniu.student;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 昵称
 *
 */
public class MyNameActivity extends BaseActivity {

    private EditText myself_edi_name; // 输入昵称
    private String name;// 通过SharedPreferencesUtils获取昵称
    private String token;//验证
    private ReturnResult returnResult;//返回内容
    /**
     * Captured when save is tapped; the success callback writes this same value to preferences.
     */
    private String newName;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_name);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // The stored nickname, with an empty-string default. It seeds the input and is compared
        // with the edit so an unchanged name sends no request.
        name = (String) SharedPreferencesUtils.getParam(this, "user_name", "");
    }

    @Override
    protected void initView() {
        initTitles("昵称", 0, 0);
        myself_edi_name = (EditText) findViewById(R.id.myself_edi_name);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);

    }

    @Override
    protected void doLogicAfterInitView() {
        initData();
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                newName = myself_edi_name.getText().toString();
                if (newName.length() == 0 || TextUtils.isEmpty(newName)) {
                    Toast.makeText(MyNameActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (!newName.equals(name)) {
                    // Blocks a second tap while the request is in flight; onFinished turns the
                    // button back on whatever the outcome.
                    title_right.setEnabled(false);
                    modifyNameRequest();
                }
                break;
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNameRequest() {
        // Read fresh on each save, so a token stored after this screen opened is still used.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("https://app.example/UserAPP33/Members/editName");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("name", newName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    returnResult = gson.fromJson(result, ReturnResult.class);
                    if (returnResult.getResult().equals("ok")) {
                        // Stored only on an "ok" result, so the next read of "user_name" returns
                        // the new value; on failure the old value stays.
                        SharedPreferencesUtils.setParam(MyNameActivity.this, "user_name", newName);
                        Toast.makeText(MyNameActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server message goes into the first parameter (type) and the title
                        // into the second; sureDialog then passes them to showLoadingDialog as
                        // (title, message).
                        sureDialog(returnResult.getMsg(), "提示");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a generic dialog and stores nothing; onFinished still
                // re-enables save.
                Utils.interinetDialog(MyNameActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike.
                title_right.setEnabled(true);
            }
        });
    }

    private void initData() {
        title_right.setText("保存");
        myself_edi_name.setText(name);
        // Starts gray; the watcher changes the color only after the first edit.
        title_right.setTextColor(Color.GRAY);
        // The filter is added after setText, so the stored name is placed unchanged and only later
        // edits are capped at 10 characters.
        myself_edi_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Puts the cursor after the last character of the stored name.
        myself_edi_name.setSelection(name.toString().length());
        // The watcher is attached last so the setText above does not trigger it.
        myself_edi_name.addTextChangedListener(watcher_ver);
    }

    private TextWatcher watcher_ver = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //输入前向输入框中添加数据时会执行此方法
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //输入中向输入框中添加数据时会执行此方法
            if (null != s && s.length() != 0) {
                // Any non-empty text makes save white and tappable. Clearing the field grays it
                // out and disables it, so an empty name cannot be submitted by tapping.
                title_right.setTextColor(Color.WHITE);
                title_right.setEnabled(true);
            } else {
                title_right.setTextColor(Color.GRAY);
                title_right.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //输入后向输入框中添加数据时会执行此方法
        }
    };

    //提示框
    public void sureDialog(String type, String str) {
        // Shows a message dialog whose OK listener does nothing.
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog(str, type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

            @Override
            public void isOk() {
            }
        });
    }
}

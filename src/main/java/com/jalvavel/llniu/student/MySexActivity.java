/*
 * Lets the user pick their sex from two rows, with a check image marking the choice. The stored
 * "user_sex" value decides the initial check: "1" marks the male row, and any other value,
 * including empty, marks the female row. Tapping a row moves the check at once and posts the token
 * with code "1" or "0". An "ok" result stores the code and closes the screen, and other results
 * show the server message in a dialog.
 */
package com.jalvavel.llniu.student;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * 编辑性别 页面
 *
 */
public class MySexActivity extends BaseActivity {

    /**
     * Set to "1" or "0" by the row clicks; before any click it holds whatever was stored.
     */
    private String sexId; // 性别
    private String token;//验证
    private ReturnResult returnResult;// 返回接口数据
    private LinearLayout myself_sex_man, myself_sex_woman; //性别选择
    private ImageView myself_sex_img_man, myself_sex_img_woman; // 性别选择图

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_sex);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        initTitles("性别", 0, 0);
        myself_sex_man = (LinearLayout) findViewById(R.id.myself_sex_man);// 男
        myself_sex_woman = (LinearLayout) findViewById(R.id.myself_sex_woman);// 女
        myself_sex_img_man = (ImageView) findViewById(R.id.myself_sex_img_man);
        myself_sex_img_woman = (ImageView) findViewById(R.id.myself_sex_img_woman);

        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        myself_sex_man.setOnClickListener(this);
        myself_sex_woman.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        //通过SharedPreferencesUtils获取数据
        sexId = (String) SharedPreferencesUtils.getParam(MySexActivity.this, "user_sex", "");
        // A missing value reads as empty, so it falls to the else branch and shows the female
        // check.
        if (sexId.equals("1")) { // 男
            myself_sex_img_woman.setVisibility(View.INVISIBLE);
            myself_sex_img_man.setVisibility(View.VISIBLE);
        } else { // 其他为女
            myself_sex_img_woman.setVisibility(View.VISIBLE);
            myself_sex_img_man.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            // 性别选择
            case R.id.myself_sex_man:// 男
                // The check moves before the request is sent. If the request fails, preferences
                // keep the old value, so reopening the screen shows the stored choice.
                myself_sex_img_woman.setVisibility(View.INVISIBLE);
                myself_sex_img_man.setVisibility(View.VISIBLE);
                sexId = "1";
                modifySexRequest();
                break;
            case R.id.myself_sex_woman: // 女
                myself_sex_img_woman.setVisibility(View.VISIBLE);
                myself_sex_img_man.setVisibility(View.INVISIBLE);
                sexId = "0";
                modifySexRequest();
                break;
        }
    }

    private void modifySexRequest() {
        // Read fresh for each request.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("https://app.example/UserAPP33/Members/editUserSex");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("sex", sexId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("修改性别后返回的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    returnResult = gson.fromJson(result, ReturnResult.class);
                    if (returnResult.getResult().equals("ok")) {
                        // The code is persisted only after an "ok" result.
                        SharedPreferencesUtils.setParam(MySexActivity.this, "user_sex", sexId);
                        finish();
                    } else {
                        // The server message is passed as the first parameter (type) and the title
                        // as the second, matching showLoadingDialog(str, type).
                        sureDialog(returnResult.getMsg(), "提示");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a generic dialog and leaves the stored value unchanged.
                Utils.interinetDialog(MySexActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //提示框
    public void sureDialog(String type, String str) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        // Unlike the nickname screen, a single button label is set before the dialog is shown.
        dialog.setOneButton("确定");
        dialog.showLoadingDialog(str, type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

            @Override
            public void isOk() {
            }
        });
    }
}

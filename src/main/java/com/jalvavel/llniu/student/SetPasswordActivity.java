/*
 * Runs the last registration step: the user picks a password for the phone number and verification
 * code passed in by the Intent. doLogicBeforeInitView must run first, since it stores the Intent,
 * phone and device id that the request reads later. A TextWatcher enables the submit button only
 * while the field has text, and strips CJK ideographs and outer whitespace on each edit. A submit
 * that passes the local checks goes to testLoginRequest, which posts the data; an "ok" reply saves
 * the student and login state and finishes with result 272, and any other reply is shown in a
 * dialog.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.StudentInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetPasswordActivity extends BaseActivity {
    private ImageView setting_eye;
    private Button set_btn_login;
    private EditText set_password;
    /**
     * When true, the next eye tap shows the password as plain text; when false, it masks it. It
     * starts false, so the first tap masks.
     */
    private boolean ischeck;
    private String passWord, userPhone;
    private Intent intent;
    private ReturnResult returnResult;
    private String android_ID, channelId;
    private StudentInfo studentInfo;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_set_password);
    }

    @Override
    protected void doLogicBeforeInitView() {
       // Kept in a field because testLoginRequest reads the "code" extra from it later.
       intent=getIntent();
        userPhone=intent.getStringExtra("userPhone");
        // Empty string when nothing is stored; the value is sent as clientKey in the registration
        // request.
        android_ID = (String) SharedPreferencesUtils.getParam(this, "android_id", "");
        SharedPreferencesUtils.setParam(this, "android_id", android_ID);
    }

    @Override
    protected void initView() {
        initTitles("设置密码",0,0);
        setting_eye = (ImageView) findViewById(R.id.setting_eye);
        set_btn_login = (Button) findViewById(R.id.set_btn_login);
        set_password = (EditText) findViewById(R.id.set_password);
        setting_eye.setOnClickListener(this);
        set_btn_login.setOnClickListener(this);
        title_left.setOnClickListener(this);
        set_password.addTextChangedListener(watcher);
        // Starts disabled; only the watcher enables it once the field holds at least one
        // character.
        set_btn_login.setEnabled(false);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.setting_eye:
                // Picks the transformation from the current flag, then flips the flag, so taps
                // alternate between masked and plain text with the matching eye icon.
                if (ischeck) {
                    set_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    setting_eye.setImageResource(R.drawable.eye_48);
                } else {
                    set_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    setting_eye.setImageResource(R.drawable.eye_no_48);
                }

                ischeck = !ischeck;
                set_password.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = set_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.set_btn_login:
                passWord = set_password.getText().toString();
                //  判断输入的是否含有空格和<>/ true 含有
                int passLenth = passWord.length();

                // Each index is -1 when that character is absent, so any other value means a
                // forbidden character is present.
                int s=passWord.indexOf(" ");
                int c=passWord.indexOf("<");
                int q=passWord.indexOf(">");
                int d=passWord.indexOf("/");
                // The single | evaluates all four tests. The character check comes before the
                // length check, so "a b" shows the forbidden-character message, not the length
                // message.
                if(s!=-1|c!=-1|q!=-1|d!=-1){
                    sureDialog("输入内容不能包含空格<>/");
                }else if (passLenth < 6) {
                    sureDialog("密码必须是6位以上的英文字母、数字、字符组合");
                }else {
                    // Disabled while the request runs so the form cannot be sent twice; onFinished
                    // enables it again.
                    set_btn_login.setEnabled(false);
                    showProgressDialog("设置密码中...", true);
                    testLoginRequest();
                }
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }
    //TextWatcher 方法的回调
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field greys the button and disables it; any text restores the normal style.
            if (s == null || s.length() == 0) {
                set_btn_login.setBackgroundResource(R.drawable.btn_shape_s);
                set_btn_login.setEnabled(false);
            } else {
                set_btn_login.setBackgroundResource(R.drawable.btn_shape_n);
                set_btn_login.setEnabled(true);
            }
            // Reads the field itself rather than s, so the filter works on the whole current text.
            String editable = set_password.getText().toString();
            String str = stringFilter(editable.toString());
            if (!editable.equals(str)) {
                // setText fires this watcher again, but the second pass gets text that is already
                // filtered, so the strings match and it stops. Because of the trim, a trailing
                // space is removed as soon as it is typed, so spaces can only stay in the middle.
                set_password.setText(str);
                //设置新的光标所在位置
                set_password.setSelection(str.length());
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 过滤掉中文字符
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Removes every match, then trims leading and trailing whitespace; " 汉字ab " becomes "ab".
        return m.replaceAll("").trim();
    }

    private void testLoginRequest() {
        // The digest of phone and password is saved under "passWord" and under the phone number as
        // key before the server answers. The request itself carries the raw password.
        SharedPreferencesUtils.setParam(this, "passWord", Utils.passwordDigest(userPhone, passWord));
        SharedPreferencesUtils.setParam(this, userPhone, Utils.passwordDigest(userPhone, passWord));
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Regist/doReg");
        // Connection timeout of 10 000 ms.
        params.setConnectTimeout(10000);
        channelId = (String) SharedPreferencesUtils.getParam(this, "channelId", "");
        params.addParameter("userPhone", userPhone);
        params.addParameter("userPwd", passWord);
        params.addParameter("code", intent.getStringExtra("code"));
        params.addParameter("clientKey", android_ID);
        params.addParameter("clientType", "android");
        params.addParameter("channelID", channelId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.i("设置密码后返回的数据", result);
                // An empty body does nothing here; onFinished still hides the progress dialog and
                // re-enables the button.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // A light JSONObject parse picks the branch, then Gson maps the same text
                        // into the full bean. A body without a "result" key throws JSONException,
                        // which is only printed.
                        JSONObject object = new JSONObject(result);
                        String results = object.getString("result");
                        if (results.equals("ok")) {
                            studentInfo = new Gson().fromJson(result, StudentInfo.class);
                            if (studentInfo.getResult().equals("ok")) {
                                Toast.makeText(SetPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                Utils.savaStudents(SetPasswordActivity.this, studentInfo);
                                SharedPreferencesUtils.setParam(SetPasswordActivity.this, "phoneNum", userPhone);
                                // Rewrites the same digest written before the request, now with
                                // the phone number and logged-in flag.
                                SharedPreferencesUtils.setParam(SetPasswordActivity.this, "passWord", Utils.passwordDigest(userPhone, passWord));
                                SharedPreferencesUtils.setParam(SetPasswordActivity.this, "logined",true);
                                // Returns 272 to the caller; SettingActivity passes this same code
                                // on and finishes.
                                setResult(272);
                                finish();

                            }

                        } else {
                            returnResult = new Gson().fromJson(result, ReturnResult.class);
                            sureDialog(returnResult.getMsg());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.interinetDialog(SetPasswordActivity.this);//网络不给力
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the progress dialog never stays open.
                dismissProgressDialog();
                set_btn_login.setEnabled(true);
            }
        });
    }

    public void sureDialog(String msg) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示", msg);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                // Clearing the field makes the watcher disable the button again until new text is
                // typed.
                set_password.setText("");
            }
        });
    }
}

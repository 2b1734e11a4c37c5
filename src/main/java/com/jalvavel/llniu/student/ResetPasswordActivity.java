/*
 * Collects a new password for a phone number that has already passed the code check. It sends the
 * password to the server's reset request and, on success, logs in again with it. The phone number
 * and code arrive as intent extras, and the field's watcher strips Chinese characters and gates
 * the submit button. The click handler validates the text, and testLoginRequst calls loginRequst
 * only when the reset reply reports "ok". After that login succeeds the screen returns result code
 * 272 and finishes, which ResetVelActivity listens for so it can close too.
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ResetPasswordActivity extends BaseActivity {
    private ReturnResult returnResult;
    /**
     * Plain text of the field captured at submit; both requests send it as is, while the stored
     * preference values hold its digest from Utils.passwordDigest.
     */
    private String passWord;
    private String userPhone;
    private String oldPassWord;
    /**
     * Verification code forwarded by ResetVelActivity after its check passed; the reset request
     * sends it together with the phone number.
     */
    private String code;
    private Intent intent;
    private ImageView resetting_eye;
    private EditText reset_password;
    private Button reset_btn_login;
    /**
     * Eye toggle state: false means the next tap applies the password mask, true means the next
     * tap shows the text in plain form.
     */
    private boolean ischeck;
    private String android_id;
    private String channelId;
    private StudentInfo studentInfo;


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Both extras are put by ResetVelActivity when its code check succeeds; without them
        // getStringExtra yields null for userPhone and code.
        intent = getIntent();
        userPhone = intent.getStringExtra("userPhone");
        oldPassWord= (String) SharedPreferencesUtils.getParam(this,userPhone,"");
        code = intent.getStringExtra("code");
    }

    @Override
    protected void initView() {
        initTitles("重置密码",0,0);
        resetting_eye = (ImageView) findViewById(R.id.resetting_eye);
        reset_btn_login = (Button) findViewById(R.id.reset_btn_login);
        reset_password = (EditText) findViewById(R.id.reset_password);
        title_left.setOnClickListener(this);
        resetting_eye.setOnClickListener(this);
        reset_btn_login.setOnClickListener(this);
        reset_password.addTextChangedListener(watcher);
        // Starts disabled; only the text watcher turns it on, once the field holds at least one
        // character.
        reset_btn_login.setEnabled(false);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.resetting_eye:
                if (ischeck) {// 显示密码，使用普通显示的形式
                    reset_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    resetting_eye.setImageResource(R.drawable.eye_48);

                } else {// 隐藏密码，使用替换后的密码
                    reset_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    resetting_eye.setImageResource(R.drawable.eye_no_48);
                }
                // Flipped after applying, so the following tap does the opposite; because ischeck
                // starts false, the first tap always applies the mask.
                ischeck = !ischeck;
                reset_password.postInvalidate();
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                CharSequence charSequence = reset_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.reset_btn_login:
                passWord = reset_password.getText().toString();
                int passLenth = passWord.length();
                // Each indexOf returns -1 when the character is absent, so any of the flags below
                // being true means the password holds a space, '<', '>' or '/'.
                int kong = passWord.indexOf(" ");
                int qian = passWord.indexOf("<");
                int hou = passWord.indexOf(">");
                int xie=passWord.indexOf("/");

                boolean kong1 = kong!=-1;
                boolean qian1 = qian!=-1;
                boolean hou1 = hou!=-1;
                boolean xie1 = xie!=-1;
                // Forbidden characters are checked before length: "a b" shows the character
                // message, "abc12" (5 chars) shows the length message, and "abc123" goes on to the
                // request.
                if(kong1|qian1|hou1|xie1){
                    sureDialog("输入内容不能包含空格<>/");
                }else if(passLenth<6){
                    sureDialog("密码必须是6位以上的英文字母、数字、字符组合");
                }else{
                    // Disabled to block a second submit while the request runs; the reset
                    // request's onFinished enables it again whether the call succeeded or failed.
                    reset_btn_login.setEnabled(false);
                    showProgressDialog("设置密码中...", true);
                    testLoginRequst();
                }
                break;
        }
    }
    /**
     * 过滤中文字符*/
    public static String stringFilter(String str) throws PatternSyntaxException    {
        String regEx="[\\u4e00-\\u9fa5]";
        Pattern p   =   Pattern.compile(regEx);
        Matcher m   =   p.matcher(str);
        return   m.replaceAll("").trim();
    }
    //重置密码请求
    private void testLoginRequst() {
        // The digest is stored under "passWord" before the request is sent; the success branch
        // writes it again along with the per-phone entry.
        SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "passWord",  Utils.passwordDigest(userPhone, passWord));
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Login/resetPwd");
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", userPhone);
        params.addParameter("userPwd", passWord);
        params.addParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("从新设置密码后返回的数据", result);
                // An empty body is ignored: no toast and no dialog, while onFinished still
                // dismisses the progress dialog and re-enables the button.
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // Only a result of "ok" moves on to the login; any other result shows the
                    // server's message in a dialog.
                    if (returnResult.getResult().equals("ok")) {
                        Toast.makeText(ResetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "passWord",  Utils.passwordDigest(userPhone, passWord));
                        // The entry keyed by the phone number is the one doLogicBeforeInitView
                        // reads back into oldPassWord for that phone.
                        SharedPreferencesUtils.setParam(ResetPasswordActivity.this, userPhone,  Utils.passwordDigest(userPhone, passWord));
                        // Logs in with the new plain password so the user ends up signed in
                        // without typing it again.
                        loginRequst();
                    } else {
                        sureDialog(returnResult.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures show the shared connection dialog; onFinished still
                // runs afterwards and re-enables the button.
                Utils.interinetDialog(ResetPasswordActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                dismissProgressDialog();
                reset_btn_login.setEnabled(true);
            }
        });
    }
    /**
     * Shows a one-button hint dialog; confirming clears the password field, which also disables
     * the submit button through the watcher.
     */
    public void sureDialog(String msg) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示", msg);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                reset_password.setText("");
            }
        });
    }
    //登录按钮监听
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables the button, and its background switches between the two
            // drawables to show that state.
            if(s==null||s.length()==0){
                reset_btn_login.setBackgroundResource(R.drawable.btn_shape_s);
                reset_btn_login.setEnabled(false);
            }else{
                reset_btn_login.setBackgroundResource(R.drawable.btn_shape_n);
                reset_btn_login.setEnabled(true);
            }
            // Reads the field rather than s, so the comparison uses the full current text.
            String editable = reset_password.getText().toString();
            String str = stringFilter(editable.toString());
            // Setting the filtered text fires this method again, but by then the text already
            // equals its filtered form, so it stops after one pass. For example, typing a trailing
            // space turns "abc " into "abc" with the cursor at 3. As a result, leading and
            // trailing spaces never reach submit, while inner spaces do.
            if (!editable.equals(str)) {
                reset_password.setText(str);
                //设置新的光标所在位置
                reset_password.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //登录请求方法
    private void loginRequst() {
        // clientKey and channelID come from values saved under these keys; empty strings are sent
        // if they were never stored.
        android_id = (String) SharedPreferencesUtils.getParam(this, "android_id", "");
        channelId = (String) SharedPreferencesUtils.getParam(this, "channelId", "");
        RequestParams params = new RequestParams("https://api.example/UserAPP33/Login/doLogin");
        params.addParameter("userPhone", userPhone);
        params.addParameter("userPwd", passWord);
        params.addParameter("clientKey", android_id);
        params.addParameter("clientType", "android");
        params.addParameter("channelID", channelId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    studentInfo = new Gson().fromJson(result, StudentInfo.class);
                    // On "ok" the student record, phone number, password digest and logged-in flag
                    // are all saved before the screen closes.
                    if (studentInfo.getResult().equals("ok")) {
                        Utils.savaStudents(ResetPasswordActivity.this, studentInfo);
                        //保存电话号码
                        SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "phoneNum", userPhone);
                        //保存密码
                        SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "passWord", Utils.passwordDigest(userPhone, passWord));
                        SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "logined", true);
                        // Result code 272 matches the request code ResetVelActivity used, which
                        // makes that screen finish as well.
                        setResult(272);
                        finish();
                    } else {
                        // On failure the same body is parsed again as ReturnResult to read its
                        // message.
                        returnResult = new Gson().fromJson(result, ReturnResult.class);
                        sureDialog(returnResult.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Nothing to restore in onFinished here, because the reset button was already
                // re-enabled when the reset request finished.
                Utils.interinetDialog(ResetPasswordActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
}

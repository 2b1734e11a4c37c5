/*
 * Signs a student in with a phone number and password. Two text watchers keep the login button and
 * clear icon enabled only while both fields hold text; they also group the number as 3-4-4 with
 * spaces and strip characters in U+4E00 to U+9FA5 from the password. A login click checks the
 * number, then loginRequest posts it with the stored device and channel ids. On an "ok" result it
 * saves the student info, login flag, number and password digest to shared preferences and
 * finishes with result 272. A child screen's 272 is passed on the same way, while 273 reloads the
 * saved number.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.TextView;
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

public class LoginActivity extends BaseActivity {

    private ImageView close,eye;
    private EditText login_phoneNum,login_password;
    private Button login_btn_login;
    private TextView login_new_user_register,login_forget_password;
    private Intent intent;
    /**
     * Rebuilt from scratch by the phone watcher each time a single character is typed; holds the
     * spaced form that is written back into the field.
     */
    private String inputStr =" ";
    /**
     * Re-entry guard for the phone watcher, whose own setText call triggers onTextChanged again;
     * true only while a reformat is in progress.
     */
    private boolean isRun = false;
    private StudentInfo studentInfo;
    // 存储手机号
    private String phoneNum,passWord,android_id,channelId;
    // 控制是否点击眼睛图标
    private boolean ischick = true;
    // 手机号首位字符
    private char one;
    private ReturnResult returnResult;
    /**
     * Counts failed logins whose response had state 1 while this screen is open; it is never
     * reset, so after two such failures every later failed login shows the reset dialog.
     */
    private int errorNum;
    private String num;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void doLogicBeforeInitView() {
    }

    @Override
    protected void initView() {
        initTitles("登录",0,0);
        close = (ImageView) findViewById(R.id.phoneNum_close);
        eye = (ImageView) findViewById(R.id.logn_eye);
        login_phoneNum = (EditText) findViewById(R.id.login_phoneNum);
        login_password = (EditText) findViewById(R.id.login_password);
        login_btn_login = (Button) findViewById(R.id.login_btn_login);
        login_new_user_register = (TextView) findViewById(R.id.login_new_user_register);
        login_forget_password = (TextView) findViewById(R.id.login_forget_password);
    }

    @Override
    protected void doLogicAfterInitView() {
        login_new_user_register.setOnClickListener(this);
        login_forget_password.setOnClickListener(this);
        login_btn_login.setOnClickListener(this);
        eye.setOnClickListener(this);
        close.setOnClickListener(this);
        title_left.setOnClickListener(this);
        login_phoneNum.addTextChangedListener(watcher);
        login_password.addTextChangedListener(passwordWatcher);
        // Starts disabled; only the two watchers turn it on, once both fields have text.
        login_btn_login.setEnabled(false);

        // 13 characters fit the 11 digits plus the two spaces the watcher inserts.
        login_phoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        // Prefills the last successfully logged-in number; the empty default skips the block.
        phoneNum = (String) SharedPreferencesUtils.getParam(this,"phoneNum","");
        if (phoneNum.length() != 0 && !TextUtils.isEmpty(phoneNum)) {
            // substring needs at least 11 characters; "13800001111" becomes "138 0000 1111", and
            // the cursor is placed after it.
            num= phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11);
            login_phoneNum.setText(num);
            login_phoneNum.setSelection(num.length());
        }
    }

    @Override
    protected void onEventClick(View v) {
        // Handles clicks for the views given this activity as listener in doLogicAfterInitView.
        switch (v.getId()) {
            case R.id.title_left:
                // 退出页面
                setResult(272);
                finish();
                break;
            case R.id.phoneNum_close:
                // Clearing both fields fires both watchers, which disable the button and hide this
                // icon.
                login_phoneNum.setText("");
                login_password.setText("");
                break;
            case R.id.logn_eye:
                // ischick true means the password is hidden now, so this click reveals it and the
                // flag flips afterwards.
                if (ischick){
                    eye.setImageResource(R.drawable.eye_48);
                    //显示密码
                    login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    eye.setImageResource(R.drawable.eye_no_48);
                    //隐藏密码
                    login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                ischick = !ischick;
                //重新设置内容
                login_password.postInvalidate();
                //移动光标到最后
                CharSequence t = login_password.getText();
                if (t instanceof Spannable) {
                    Spannable spanText = (Spannable)t;
                    Selection.setSelection(spanText, t.length());
                }
                break;
            case R.id.login_btn_login:

                // 获取手机号
                phoneNum = login_phoneNum.getText().toString().trim().replace(" ","");
                // 判断是否为空
                if (!TextUtils.isEmpty(phoneNum)) {
                    // Only the length of 11 and a leading 1 are checked; the break skips the error
                    // dialog below.
                    if (phoneNum.length()==11) {
                        one = phoneNum.charAt(0);
                        if (("" + one).equals("1")) {
                            // Disabled so repeated taps cannot send parallel requests; onFinished
                            // enables it again.
                            login_btn_login.setEnabled(false);
                            showProgressDialog("登录中...",true);
                            loginRequest();
                            break;
                        }
                    }
                    // Reached for any non-empty number that fails either check, e.g. 10 digits or
                    // a leading 2.
                    loginDialog("手机号码错误","提示");
                }


                break;
            case R.id.login_new_user_register:
                // The register and forget-password screens both use request code 0; only their
                // result code matters in onActivityResult.
                intent = new Intent(this,RegisterActivity.class);
                startActivityForResult(intent,0);
                break;
            case R.id.login_forget_password:
                startActivityForResult(ForgetPasswordActivity.class,0);
                break;
            default:
                break;
        }
    }

    /**
     * 手机号输入过滤器
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 编辑框不是空的，登录按钮可用
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(login_password.getText().toString().trim())) {
                close.setVisibility(View.VISIBLE);
                login_btn_login.setBackgroundResource(R.drawable.btn_shape_n);
                login_btn_login.setEnabled(true);

            } else {
                login_btn_login.setBackgroundResource(R.drawable.btn_shape_s);
                close.setVisibility(View.GONE);
                login_btn_login.setEnabled(false);
            }

            // count == 1 means one character was typed; deletions (count 0) and multi-character
            // pastes are left unformatted.
            if (count == 1) {
                // The nested call caused by setText below arrives here when the new text is one
                // character long, and it just clears the guard. Longer replacements have count > 1
                // and only refresh the button state.
                if (true == isRun) {
                    isRun = false;
                    return;
                }else {
                    isRun = true;
                }
                inputStr="";
                String oldStr=s.toString().replace(" ","");
                // 按 3-4-4 分组插入空格
                int index = 0;
                if(3<oldStr.length()){
                    inputStr+=oldStr.substring(index,3)+" ";
                    index=3;
                }
                while (index+4<oldStr.length()){
                    inputStr+=oldStr.substring(index ,index+4)+" ";
                    index+=4;
                }
                inputStr+=oldStr.substring(index ,oldStr.length());
                // Rewrites the whole field and moves the cursor to the end, even when the
                // character was typed in the middle.
                login_phoneNum.setText(inputStr);
                login_phoneNum.setSelection(inputStr.length());
                isRun = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enables the login button the same way as the phone watcher, and cleans the password as it is
     * typed.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(login_phoneNum.getText().toString().trim())) {
                login_btn_login.setBackgroundResource(R.drawable.btn_shape_n);
                login_btn_login.setEnabled(true);
                close.setVisibility(View.VISIBLE);
            } else {
                login_btn_login.setBackgroundResource(R.drawable.btn_shape_s);
                login_btn_login.setEnabled(false);
                close.setVisibility(View.GONE);
            }
            Log.i("55", "onTextChanged");
            String password = login_password.getText().toString();
            String string = stringFilter(password.toString());
            // setText only runs when filtering changed something; the re-entrant call then finds
            // the text already clean, which ends the loop.
            if (!password.equals(string)) {
                login_password.setText(string);
                login_password.setSelection(string.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };



    /**
     * 密码过滤器，去掉汉字和首尾空格
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Matches one character in U+4E00 to U+9FA5; each match is deleted and outer whitespace
        // trimmed, e.g. " ab中c " becomes "abc".
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public void onBackPressed() {
        // Same result as the title back button.
        setResult(272);
        super.onBackPressed();
    }

    /**
     * 登录请求
     */
    private void loginRequest() {
        // Read as shown in the field; the watcher has already stripped ideographs and outer
        // spaces.
        passWord = login_password.getText().toString();
        // Device and channel ids are read from preferences and sent as empty strings when not
        // stored.
        android_id = (String) SharedPreferencesUtils.getParam(this,"android_id","");
        channelId = (String) SharedPreferencesUtils.getParam(this,"channelId","");
        Log.i("android_id", "loginRequest: "+android_id);
        RequestParams params = new RequestParams("https://app.tutoring.example/UserAPP33/Login/doLogin");
        // 10000 ms connect timeout; a failed connection ends in onError.
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", phoneNum);
        params.addParameter("userPwd", passWord);
        params.addParameter("clientKey", android_id);
        params.addParameter("clientType", "android");
        params.addParameter("channelID", channelId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("请求登录数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The result field is checked before full mapping. A body without it
                        // throws JSONException, which is only logged, so no dialog appears and
                        // onFinished still runs.
                        String resultValue = new JSONObject(result).getString("result");
                        Log.i("dafsdfsdf", "onSuccess: "+resultValue);
                        if (resultValue.equals("ok")){
                            // The whole body is mapped onto StudentInfo, and its result is then
                            // checked again.
                            studentInfo = new Gson().fromJson(result,StudentInfo.class);
                            // 判断是否登录成功
                            if (studentInfo.getResult().equals("ok")) {
                                // 存储info
                                Utils.savaStudents(LoginActivity.this, studentInfo);
                                // 保存登录状态
                                SharedPreferencesUtils.setParam(LoginActivity.this, "logined", true);
                                // 保存手机号
                                SharedPreferencesUtils.setParam(LoginActivity.this, "phoneNum", phoneNum);
                                // 保存密码
                                SharedPreferencesUtils.setParam(LoginActivity.this, "passWord", Utils.passwordDigest(phoneNum, passWord));
                                // The same digest of number and password is stored twice, under
                                // "passWord" and under the phone number itself as key.
                                SharedPreferencesUtils.setParam(LoginActivity.this, phoneNum, Utils.passwordDigest(phoneNum, passWord));

                                Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                                // Finishes with 272 like the other exits of this screen.
                                setResult(272);
                                finish();
                            }
                        }else {
                            // Any result other than "ok" is read as ReturnResult for its state and
                            // message.
                            returnResult = new Gson().fromJson(result, ReturnResult.class);
                            // 记录密码错误次数
                            if (returnResult.getState() == 1) {
                                errorNum +=1;
                            }

                            // 判断密码输入错误次数
                            if (errorNum>1) {
                                remindDialog("密码错误，找回或者重置密码");
                            }else {
                                loginDialog(returnResult.getMsg(),"提示");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show the shared connection dialog; the button is restored in
                // onFinished.
                Utils.interinetDialog(LoginActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the progress dialog is closed and the
                // button re-enabled on every path.
                dismissProgressDialog();
                login_btn_login.setEnabled(true);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child screen that returned 272 closes this one too, with the same code.
        if (resultCode == 272){
            setResult(272);
            finish();
        }else {

            if (resultCode == 273) {
                // 273 from a child means a number was saved under "phoneNum"; it is reloaded and
                // spaced as in doLogicAfterInitView.
                phoneNum = (String) SharedPreferencesUtils.getParam(this,"phoneNum","");
                if (phoneNum.length() != 0 && !TextUtils.isEmpty(phoneNum)) {
                    num= phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11);
                    login_phoneNum.setText(num);
                    login_phoneNum.setSelection(num.length());
                }
            }
        }

    }

    /**
     * 登陆提醒
     */
    public void loginDialog(String message,String title) {
        // One OK button whose listener does nothing, so the dialog only informs.
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog(title, message);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
            }
        });
    }

    /**
     * 登录异常提醒
     */
    private void remindDialog(String message) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        // The single button opens the forget-password screen, whose result comes back to
        // onActivityResult.
        dialog.setNullTypeButton("找回密码");
        dialog.showLoadingDialog("提示", message);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                startActivityForResult(ForgetPasswordActivity.class, 0);
            }
        });

    }
}

/*
 * Collects a phone number for sign-up, formats it as 3-4-4 groups while typing, checks it locally,
 * then asks the server whether it may register. The text watcher keeps userPhone current and
 * switches the next button and clear icon on or off. onEventClick validates the number and calls
 * postRequest, whose callback opens GetCodeActivity, a login prompt or an error dialog. The button
 * stays disabled while a request runs. A result of 272 from a child activity is passed up and
 * closes this page.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	private Button id_register_next;

	private EditText id_register_tel;

	private TextView id_register_xieyi;

	/**
	 * Latest field text, spaces included; spaces are stripped from it before validation and before
	 * it is sent.
	 */
	private String userPhone;

	private char firstChar;

	/**
	 * Rebuilt from nothing on each single-character insertion; holds the formatted number written
	 * back into the field.
	 */
	private String inputStr = " ";

	/**
	 * Set while the watcher writes formatted text, so the onTextChanged fired by that setText
	 * returns without formatting again.
	 */
	private boolean isRun = false;

	private ReturnResult returnResult;
	private ImageView registe_close;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void doLogicBeforeInitView() {

	}

	@Override
	protected void initView() {

		initTitles("注册", 0, 0);

		id_register_next = (Button) findViewById(R.id.id_register_next);

		id_register_tel = (EditText) findViewById(R.id.id_register_tel);

		id_register_xieyi = (TextView) findViewById(R.id.id_register_xieyi);
		
		registe_close = (ImageView) findViewById(R.id.register_close);
		
		id_register_next.setOnClickListener(this);
		
		id_register_xieyi.setOnClickListener(this);
		
		registe_close.setOnClickListener(this);
		
		title_left.setOnClickListener(this);
		
		id_register_tel.addTextChangedListener(watcher);
		
		// 13 characters fit 11 digits plus the two separators of the 3-4-4 grouping.
		id_register_tel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });

	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			userPhone = s.toString();

			// Empty text greys and disables the next button and hides the clear icon; any text
			// reverses all three.
			if (s == null || s.length() == 0) {
				
				id_register_next.setBackgroundResource(R.drawable.btn_shape_s);
				
				registe_close.setVisibility(View.GONE);
				
				id_register_next.setEnabled(false);
			} else {
				
				id_register_next.setBackgroundResource(R.drawable.btn_shape_n);
				
				registe_close.setVisibility(View.VISIBLE);
				
				id_register_next.setEnabled(true);
			}

			// 按 3-4-4 的格式在号码中插入空格
			if (count == 1) {

				if (isRun) {
					isRun = false;
				} else {
					isRun = true;

					inputStr = "";
					String newStr = s.toString().replace(" ", "");

					int index = 0;

					// A space follows a group only once the next group has begun: "1381" becomes
					// "138 1", "1381234" becomes "138 1234", and "13812345678" becomes "138 1234
					// 5678".
					if (3 < newStr.length()) {
						inputStr += newStr.substring(index, 3) + " ";
						index += 3;

					}

					while (index + 4 < newStr.length()) {

						inputStr += newStr.substring(index, index + 4) + " ";
						index += 4;
					}

					inputStr += newStr.substring(index, newStr.length());
					id_register_tel.setText(inputStr);
					id_register_tel.setSelection(inputStr.length());
					isRun = false;
				}
			}
		}
	};

	@Override
	protected void doLogicAfterInitView() {

		// Starts disabled; the watcher enables it once the field holds text.
		id_register_next.setEnabled(false);

	}

	@Override
	protected void onEventClick(View v) {
		
		switch (v.getId()) {
		case R.id.register_close:
			id_register_tel.setText("");
			break;
		case R.id.id_register_next:
			
			// The early returns below leave the button disabled; OK in sureDialog clears the
			// field, and the watcher enables the button again when text is typed.
			id_register_next.setEnabled(false);
			if (!TextUtils.isEmpty(userPhone)) {
				
				userPhone = id_register_tel.getText()
						.toString().trim().replace(" ", "");
		
				// A valid number has exactly 11 digits after spaces are removed and starts with 1;
				// "238 1234 5678" passes the length check but fails the first-digit check.
				if (userPhone.length() != 11) {

					sureDialog("手机号码错误", "提示");

					return;
				}
				
				firstChar = userPhone.charAt(0);
				
				if (!(firstChar + "").equals("1")) {
					
					sureDialog("手机号码错误", "提示");

					return;
				
				}
				
				id_register_next.setEnabled(false);
				
				showProgressDialog("验证中...", true);
				
				postRequest();
			}

			break;
		case R.id.id_register_xieyi:
			
			startActivity(UserAgreementActivity.class);
		
			break;

		case R.id.title_left:
			finish();
			break;

		default:
			break;
		
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 验证成功后，将结果传回上层并关闭本页面
		if (resultCode == 272) {
			setResult(272);
			finish();
		}
	}

	/**
	 * 
	 * 联网检查手机号码是否已注册
	 */
	private void postRequest() {

		Log.i("userphone",userPhone);
		
		// Read again from the field so the request carries only digits, without the separators the
		// watcher inserted.
		userPhone = id_register_tel.getText().toString()
				.trim().replace(" ", "");

		RequestParams params = new RequestParams("https://app.example/UserAPP33/Regist/checkPhone");

		params.setConnectTimeout(10000);

		params.addParameter("userPhone", userPhone);

		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				Log.i("判断手机号码是否注册", "onSuccess: " + result);

				if (!TextUtils.isEmpty(result)) {

					// Only a non-empty body is parsed; an empty body shows nothing, though
					// onFinished still hides the progress dialog.
					returnResult = new Gson().fromJson(result,
							ReturnResult.class);

					// "ok" means the number can register; otherwise state 1 gets the login prompt
					// and any other state a plain message dialog.
					if (returnResult.getResult().equals("ok")) {

						Log.i("fdafdsfasd", "onSuccess: 111111111");
						// 当用户可以注册的时候，跳转到用户获取验证码界面
						Intent intent = new Intent(RegisterActivity.this,
								GetCodeActivity.class);

						intent.putExtra("tel", userPhone);

						intent.putExtra("id", "1");

						startActivityForResult(intent, 0);

					} else if (returnResult.getState() == 1) {

						remindDialog(returnResult.getMsg());
					} else {

						sureDialog(returnResult.getMsg(), "提示");
					}

				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				// A network failure shows the shared connection-error dialog; the button comes
				// back in onFinished.
				Utils.interinetDialog(RegisterActivity.this);

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

				dismissProgressDialog();

				// xUtils calls onFinished after success, error or cancel, so the progress dialog
				// is dismissed and the button enabled in every case.
				id_register_next.setEnabled(true);

			}
		});

	}

	/**
	 * 注册提示弹出框
	 */
	private void remindDialog(String msg) {

		// Shown when the server reports state 1; its single button stores userPhone under
		// "phoneNum" and closes with result 273.
		DialogWhiteManager dialog = new DialogWhiteManager(this);

		// 定义按钮内容
		dialog.setNullTypeButton("前去登录");

		// 展示提示框
		dialog.showLoadingDialog("提示", msg);

		// 创建监听的回调方法
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

			// ok的回调方法
			@Override
			public void isOk() {

				// 保存已注册的手机号码
				SharedPreferencesUtils.setParam(RegisterActivity.this, "phoneNum",
						userPhone);

				// 将结果传回上层并关闭本页面
				setResult(273);

				finish();
			}
		});
	}

	/**
	 * 单个按钮dialog
	 */
	public void sureDialog(String msg, String title) {

		DialogWhiteManager dialog = new DialogWhiteManager(this);

		// 定义按钮内容
		dialog.setOneButton("确定");

		dialog.setNullTypeButton("确定");

		// 展示提示框
		dialog.showLoadingDialog(title, msg);

		// 创建监听的回调方法
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

			// ok的回调方法
			@Override
			public void isOk() {

				// Clearing the field also runs the watcher, which disables the next button and
				// hides the clear icon.
				id_register_tel.setText("");

			}
		});
	}

}

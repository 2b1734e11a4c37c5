/*
 * Collects a free-text report reason, shows how many of 100 characters remain, and hands the
 * trimmed text back to the opening activity under the "report" extra. Submit returns RESULT_OK
 * after the login and length checks. The left title button and the back key return 272 with
 * whatever was typed.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

//其他原因举报
public class ReportElseActivity extends BaseActivity {
	private EditText mEditText;
	private TextView mTvHint;
	private int textNum;
	private String reportContext;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_detail_report_else);
	}

	@Override
	protected void doLogicBeforeInitView() {
		initTitles("其他原因", 0, 0);
		title_left.setOnClickListener(this);
		// 提交button配置
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		title_right.setTextColor(Color.parseColor("#bfbfbf"));
		title_right.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		mEditText = (EditText) findViewById(R.id.activity_detail_report_else_edit);
		mTvHint = (TextView) findViewById(R.id.activity_detail_report_else_tv_num);
	}

	@Override
	protected void doLogicAfterInitView() {
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// textNum counts the characters left: typing 30 shows "还可以输入70个字", and typing 105
				// shows "已经超出了5个字".
				textNum = 100 - s.length();
				if (textNum >= 0) {
					mTvHint.setText("还可以输入" + textNum + "个字");
					// Submit text turns white for 1 to 100 characters and grey when the field is
					// empty; over 100 its colour is left as it was.
					title_right.setTextColor(Color.parseColor("#FFFFFFFF"));
					if (s.length() == 0) {
						title_right.setTextColor(Color.parseColor("#bfbfbf"));
					}
				} else {
					mTvHint.setText("已经超出了" + (-textNum) + "个字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			returnDatas(272);
			break;
		case R.id.title_right:
			// 如果没有登录的话，登录后才能进行举报
			if ("".equals(SharedPreferencesUtils.getParam(this, "app_session_key", ""))) {

				// Unlike ReportActivity's prompt, no button text is set here; OK opens
				// LoginActivity and this page stays open.
				DialogWhiteManager dialog = new DialogWhiteManager(this);

				// 展示提示框
				dialog.showLoadingDialog("提示", "请登录后举报，是否跳转登录界面？");

				// 创建监听的回调方法
				dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

					@Override
					public void isOk() {
						startActivity(LoginActivity.class);
					}
				});
				return;
			}
			// Accepts 1 to 100 characters, not only spaces; the limit is the counter's. On success it returns
			// -1, which is RESULT_OK.
			if (mEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (mEditText.getText().toString().length() > 100) {
				Toast.makeText(this, "举报内容最多可输入100个字", Toast.LENGTH_SHORT).show();
			} else {
				// 将举报内容返回上层页面
				returnDatas(RESULT_OK);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnDatas(272);
			// Consuming the back key makes sure the caller still receives a result intent.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnDatas(int resultCode) {
		// Trimming removes leading and trailing spaces from what the caller receives.
		reportContext = mEditText.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("report", reportContext);
		setResult(resultCode, intent);
		finish();
	}
}

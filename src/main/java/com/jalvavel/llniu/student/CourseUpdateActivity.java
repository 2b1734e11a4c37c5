/*
 * Form for asking to reschedule a lesson. The lesson's current name, date, weekday, start time,
 * hours and record id arrive as extras; the token, record id and course name are put into mParams
 * during setup. Tapping the date, time or hours field opens a picker from DialogUpdateManager,
 * which reports back through okClick with a type code. Once all three fields hold text, the grey
 * title-bar submit button turns white and is enabled. submitRequest adds the shown values and
 * posts them, and an "ok" reply returns RESULT_OK and closes the screen.
 */
package com.jalvavel.llniu.student;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogUpdateManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CourseUpdateActivity extends BaseActivity implements DialogUpdateManager.OkClickListener {

	private TextView courseName;
	private TextView courseData;
	private TextView courseWeek;
	private TextView courseTime;
	private TextView courseHour;

	private String name;
	private String data;
	private String week;
	private String time;
	private String hour;
	/**
	 * Identifies the lesson being moved; it is sent unchanged with every submission.
	 */
	private String record_id;

	private DialogUpdateManager mDialog;
	private RequestParams mParams;

	/**
	 * Most recent parsed server reply; its message is shown after each submission.
	 */
	private ReturnResult mReturnResult;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_course_update);
	}

	@Override
	protected void doLogicBeforeInitView() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			data = bundle.getString("data");
			week = bundle.getString("week");
			time = bundle.getString("time");
			hour = bundle.getString("hour");
			record_id = bundle.getString("record_id");
		}

		initTitles("申请调课", 0, 0);
		title_left.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		// The submit button starts grey and disabled; only okClick enables it.
		title_right.setTextColor(Color.parseColor("#bfbfbf"));
		title_right.setOnClickListener(this);
		title_right.setEnabled(false);

		// Session token from preferences, defaulting to an empty string when none is stored.
		String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
		mParams = new RequestParams("http://api.example/UserAPP33/ChangeRecord/index");
		mParams.setConnectTimeout(10 * 1000);
		mParams.addParameter("token", token);
		mParams.addParameter("record_id", record_id);
		mParams.addParameter("course_name", name);

		mDialog = new DialogUpdateManager(this);
		// This activity receives every picker result through okClick.
		mDialog.setOnOkClickListener(this);
	}

	@Override
	protected void initView() {
		courseName = (TextView) findViewById(R.id.course_update_course_name);
		courseData = (TextView) findViewById(R.id.course_update_data_choise);
		courseWeek = (TextView) findViewById(R.id.course_update_week);
		courseTime = (TextView) findViewById(R.id.course_update_time_choise);
		courseHour = (TextView) findViewById(R.id.course_update_hour_choise);

		courseData.setOnClickListener(this);
		courseTime.setOnClickListener(this);
		courseHour.setOnClickListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {

		// Pre-fills only when all five extras are non-empty; otherwise the fields keep their
		// layout defaults.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(data) && !TextUtils.isEmpty(week) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(hour)) {
			courseName.setText(name);
			courseData.setText(data);
			courseWeek.setText(week);
			// Keeps the first five characters of the start time, so a value such as "09:30:00"
			// shows as "09:30"; the value needs at least five characters.
			courseTime.setText(time.substring(0, 5));
			courseHour.setText(hour);
		}

	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.course_update_data_choise:
			mDialog.showDataDialog("请选择上课日期");
			break;
		case R.id.course_update_time_choise:
			mDialog.showBeginTimeDialog("请选择开始时间");
			break;
		case R.id.course_update_hour_choise:
			mDialog.showCourseHourDialog("请选择上课课时");
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			submitRequest();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the values as currently displayed, whether pre-filled from extras or picked in
	 * dialogs, together with the parameters set up in doLogicBeforeInitView.
	 */
	private void submitRequest() {

		if (courseData.getText() != null) {
			mParams.addParameter("begin_date", courseData.getText());
		}
		if (courseTime.getText() != null) {
			mParams.addParameter("start_time", courseTime.getText());
		}
		if (courseHour.getText() != null) {
			mParams.addParameter("use_hours", courseHour.getText());
		}

		showProgressDialog("提交中...", true);
		x.http().post(mParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				if (!TextUtils.isEmpty(result)) {
					mReturnResult = new Gson().fromJson(result, ReturnResult.class);
					// The server's message is shown whether or not the request succeeded.
					Utils.showToast(CourseUpdateActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT);
					if ("ok".equals(mReturnResult.getResult())) {
						// Only an "ok" result reports RESULT_OK to the starting activity and
						// closes this screen; any other result leaves the form open.
						setResult(RESULT_OK);
						finish();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				dismissProgressDialog();
			}
		});

	}

	@Override
	public void okClick(String str, int type) {
		switch (type) {
		case 0:
			courseData.setText(str);
			courseData.setTextColor(Color.parseColor("#333333"));
			// The weekday label is recomputed from the picked date, so the two stay consistent.
			courseWeek.setText(Utils.getWeekFromData(str));
			break;
		case 1:
			courseTime.setText(str);
			courseTime.setTextColor(Color.parseColor("#333333"));
			break;
		case 2:
			courseHour.setText(str);
			courseHour.setTextColor(Color.parseColor("#333333"));
			break;

		default:
			break;
		}

		// All three fields must be non-empty. When they were pre-filled from extras, the first
		// pick enables submit. No branch here disables it again.
		if (!TextUtils.isEmpty(courseData.getText().toString()) && !TextUtils.isEmpty(courseTime.getText().toString()) && !TextUtils.isEmpty(courseHour.getText().toString())) {
			title_right.setTextColor(Color.parseColor("#ffffff"));
			title_right.setEnabled(true);
		}
	}
}

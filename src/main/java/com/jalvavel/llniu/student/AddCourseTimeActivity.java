/*
 * Lets the user pick weekday, start time and course hours through DialogUpdateManager dialogs and
 * returns them to the caller. Each field starts as a grey placeholder; okClick writes each chosen
 * value in black and enables the greyed, disabled 提交 button once all three fields differ from
 * their placeholders. Submitting sets result code 274 with the trimmed texts as the weekday, time
 * and CourseNum extras.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.view.DialogUpdateManager;

//选择上课时间
public class AddCourseTimeActivity extends BaseActivity implements
		DialogUpdateManager.OkClickListener {
	private TextView course_update_hour_choise, course_update_time_choise,
			course_update_data_choise;

	private DialogUpdateManager mDialog;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_add_course_time);
	}

	@Override
	protected void doLogicBeforeInitView() {
	}

	@Override
	protected void initView() {
		initTitles("上课时间", 0, 0);
		course_update_hour_choise = (TextView) findViewById(R.id.course_update_hour_choise);
		course_update_time_choise = (TextView) findViewById(R.id.course_update_time_choise);
		course_update_data_choise = (TextView) findViewById(R.id.course_update_data_choise);
		// 设置监听器
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		title_right.setTextColor(Color.parseColor("#777777"));
		// Submit starts disabled so no result can be returned while placeholders are shown.
		title_right.setEnabled(false);
		title_right.setOnClickListener(this);
		title_left.setOnClickListener(this);
		mDialog = new DialogUpdateManager(this);
		mDialog.setOnOkClickListener(this);
		initChoose();
		course_update_hour_choise.setOnClickListener(this);
		course_update_time_choise.setOnClickListener(this);
		course_update_data_choise.setOnClickListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {
	}

	/**
	 * The placeholder texts end in a space, and okClick compares against them exactly, so changing
	 * either side alone alters when submit unlocks.
	 */
	private void initChoose() {
		course_update_data_choise.setText("星期一 ");
		course_update_time_choise.setText("10：30 ");
		course_update_hour_choise.setText("1 ");
		course_update_data_choise.setTextColor(Color.parseColor("#e5e4e4"));
		course_update_time_choise.setTextColor(Color.parseColor("#e5e4e4"));
		course_update_hour_choise.setTextColor(Color.parseColor("#e5e4e4"));
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.course_update_data_choise:
			mDialog.showWeekDayDialog("请选择上课日期");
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
			Intent i = new Intent();
			i.putExtra("weekday", course_update_data_choise.getText().toString()
					.trim());
			i.putExtra("time", course_update_time_choise.getText().toString()
					.trim());
			i.putExtra("CourseNum",
					course_update_hour_choise.getText().toString().trim());
			// Trimming drops any trailing space from the texts before they go back to the caller.
			setResult(274, i);
			finish();
			break;
		}
	}

	@Override
	public void okClick(String value, int type) {
		// The type tells which dialog answered: 1 is the start time, 2 the course hours and 3 the
		// weekday.
		switch (type) {
		case 1:
			course_update_time_choise.setText(value);
			course_update_time_choise.setTextColor(Color.parseColor("#000000"));
			break;
		case 2:
			course_update_hour_choise.setText(value);
			course_update_hour_choise.setTextColor(Color.parseColor("#000000"));
			break;
		case 3:
			// Weekday values 0 to 6 map to 每周一 through 每周日; any other value leaves the text
			// unchanged but still turns it black.
			switch (value) {
			case "0":
				course_update_data_choise.setText("每周一");
				break;
			case "1":
				course_update_data_choise.setText("每周二");
				break;
			case "2":
				course_update_data_choise.setText("每周三");
				break;
			case "3":
				course_update_data_choise.setText("每周四");
				break;
			case "4":
				course_update_data_choise.setText("每周五");
				break;
			case "5":
				course_update_data_choise.setText("每周六");
				break;
			case "6":
				course_update_data_choise.setText("每周日");
				break;
			}
			course_update_data_choise.setTextColor(Color.parseColor("#000000"));
			break;
		}
		String data = course_update_data_choise.getText().toString();
		String time = course_update_time_choise.getText().toString();
		String hour = course_update_hour_choise.getText().toString();
		// Every weekday text set above differs from the 星期一 placeholder with its space, so any
		// weekday pick clears that check; once enabled, submit is not disabled again in this
		// class.
		if (!data.equals("星期一 ") && !time.equals("10：30 ") && !hour.equals("1 ")) {
			title_right.setTextColor(Color.parseColor("#ffffff"));
			title_right.setEnabled(true);
		}
	}
}

/*
 * Shows a message's title, time and content taken from the launching intent's extras. When the
 * content contains 申请调课, those characters become a link whose click cuts the course name, date,
 * weekday, time and hour count out of the content by fixed markers and opens CourseUpdateActivity
 * with them and the record id.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;

//消息详情
public class ActivityMessageDetail extends BaseActivity {

	private String title_, time_, content_,record_id;
	private TextView title, time, content;
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_message_detail);

	}
		
	@Override
	protected void doLogicBeforeInitView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title_ = bundle.getString("title");
			time_ = bundle.getString("time");
			content_ = bundle.getString("content");
			record_id = bundle.getString("record_id");
			Log.i("save", "record_id=" + record_id);
		}
		initTitles("消息详情", 0, 0);
		title_left.setOnClickListener(this);	
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.message_detail_title);
		time = (TextView) findViewById(R.id.message_detail_time);
		content = (TextView) findViewById(R.id.message_detail_text);
	}

	@Override
	protected void doLogicAfterInitView() {

		title.setText(title_);
		time.setText(time_);
		// An index below 0 means the marker is absent, so the content is shown as plain text.
		if(content_.indexOf("申请调课")< 0){
			content.setText(content_);
		}else{
			SpannableStringBuilder builder = new SpannableStringBuilder(content_);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Bundle bundle = new Bundle();
					// The name is the text after the first 《 up to the first 》.
					bundle.putString("name",
							//获取课程名称
							content_.substring(
									content_.indexOf("《") + 1,
									content_.indexOf("》")));
					// The label 上课时间为： is six characters long, so adding 6 starts the date just
					// after it; the date ends at the first space.
					bundle.putString(
							"data",
							//获取调课后的日期
							content_.substring(content_
									.indexOf("上课时间为：") + 6,
									content_.indexOf(" ")));
					// The weekday runs from the first 星期 to the last space, and the time below
					// starts after that same space and ends at 。如, so those fields must appear in
					// this order.
					bundle.putString(
							"week",
							//获取调课后的星期

							content_.substring(content_
									.indexOf("星期"), content_
									.lastIndexOf(" ")));
					bundle.putString(
							"time",
							//获取调课后的时间

							content_.substring(content_
									.lastIndexOf(" ") + 1,
									content_.indexOf("。如")));
					// The hour count lies between the first 有 and the first 节.
					bundle.putString("hour",
							//获取调课后的课时

							content_.substring(content_
									.indexOf("有") + 1,
									content_.indexOf("节")));
					bundle.putString("record_id", record_id);
					startActivity(CourseUpdateActivity.class, bundle);
				}
			};
			// The span covers exactly the four characters of 申请调课, and the movement method set
			// below lets the span's onClick receive taps.
			builder.setSpan(clickSpan,
					content_.indexOf("申请调课"),
					content_.indexOf("申请调课") + 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setText(builder);
			content.setMovementMethod(LinkMovementMethod.getInstance());;			
		}
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

}

/*
 * Records a short video with a VideoRecordView, using either press-and-hold through onTouch or
 * separate start and end buttons. The view reports progress to onRecording, which feeds the
 * RecordProgressView, and reports the end to onRecordFinish. A clip shorter than the minimum
 * resets the bar; otherwise the next-step button appears. That button returns the file path to the
 * caller with RESULT_OK. The end button stays disabled for 2.5 s after each button start.
 */
package com.jalvavel.llniu.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.RecordProgressView;
import com.jalvavel.llniu.view.VideoRecordView;

import java.io.File;

/**
 * 视频录制界面，若超过最短时间就能点击下一步
 */
public class VideoRecoderActivity extends BaseActivity implements View.OnTouchListener,
		VideoRecordView.OnRecordListener {

	private VideoRecordView mRecordView;// 录制视图
	private TextView mEndBtn, mStartBtn;// 结束和开始
	private RecordProgressView mProgressView;// 录制进度条
	private View mNextStepBtn;// 下一步
	/**
	 * Seconds from the "time" extra, or 6 when the intent has no extras.
	 */
	private int mRecordTime;// 录制时长

	/**
	 * Receives the message sent 2500 ms after a button start and re-enables the end button, so
	 * recording cannot be stopped straight away.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mEndBtn.setEnabled(true);
			mEndBtn.setText("停止拍摄");
			return false;
		}
	});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressing starts recording and release or cancel stops it; returning false leaves the
			// event to other handlers.
			mProgressView.stopFlickr();
			mRecordView.record();
			hideNextStep();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecordView.stop();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_video_record);
	}

	@Override
	protected void doLogicBeforeInitView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A bundle without "time" yields 0, giving a 1000 ms maximum and a 300 ms minimum.
			mRecordTime = bundle.getInt("time");
		} else {
			mRecordTime = 6;
		}
	}

	@Override
	protected void initView() {
		showProgressDialog("初始化录制控件...", true);
		mRecordView = (VideoRecordView) findViewById(R.id.movieRecorderView);
		mStartBtn = (TextView) findViewById(R.id.startBtn);
		mEndBtn = (TextView) findViewById(R.id.endBtn);
		mStartBtn.setOnClickListener(this);
		mEndBtn.setOnClickListener(this);

		mRecordView.setOnRecordListener(this);
		// With the default 6 s, the maximum is (6+1)*1000 = 7000 ms and the minimum is 7000*3/10 =
		// 2100 ms; the progress bar gets the same two values below.
		mRecordView.setRecordMaxTime((mRecordTime + 1) * 1000);
		mRecordView.setRecordMinTime((mRecordTime + 1) * 1000 * 3 / 10);

		mProgressView = (RecordProgressView) findViewById(R.id.progressView);
		mProgressView.startFlickr();
		mProgressView.setMax(mRecordView.getRecordMaxTime());
		mProgressView.setMinProgress(mRecordView.getRecordMaxTime() * 3 / 10);

		mNextStepBtn = findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {
		dismissProgressDialog();
	}

	@Override
	public void onRecordFinish(File recordFile, int passTime) {
		// A too-short clip only restarts the flicker and clears the bar, so the caller receives a
		// file only through the next-step button.
		if (passTime < mRecordView.getRecordMinTime()) {
			Utils.showToast(getApplicationContext(), "录制时间太短！", Toast.LENGTH_LONG);
			mProgressView.startFlickr();
			mProgressView.setProgress(0);
		} else {
			showNextStep();
		}
	}

	@Override
	public void onRecording(int max, int progress) {
		mProgressView.setProgress(progress);
	}

	private void showNextStep() {
		mNextStepBtn.setVisibility(View.VISIBLE);
		mStartBtn.setVisibility(View.VISIBLE);
		mEndBtn.setVisibility(View.GONE);
		// Resets the hidden end button's label, which the handler replaces 2.5 s after the next
		// button start.
		mEndBtn.setText("录制中");
	}

	private void hideNextStep() {
		mNextStepBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onEventClick(View v) {
		if (v == mNextStepBtn) {
			// Returns the recorded file's absolute path in the "video" extra.
			File file = mRecordView.getRecordFile();
			Intent intent = new Intent();
			intent.putExtra("video", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == mStartBtn) {
			mProgressView.stopFlickr();
			mRecordView.record();
			hideNextStep();
			mStartBtn.setVisibility(View.GONE);
			mEndBtn.setVisibility(View.VISIBLE);

			// 禁止按钮
			mEndBtn.setEnabled(false);
			handler.sendEmptyMessageDelayed(0, 2500);

		} else if (v == mEndBtn) {
			mRecordView.stop();
			mStartBtn.setVisibility(View.VISIBLE);
			mEndBtn.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any recording and puts the start button back.
		mRecordView.stop();
		mStartBtn.setVisibility(View.VISIBLE);
		mEndBtn.setVisibility(View.GONE);

	}

}

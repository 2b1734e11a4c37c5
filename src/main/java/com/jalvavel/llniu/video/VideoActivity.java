/*
 * Streams a video from the "videoPath" extra into a TextureView. Setting the surface listener
 * defers playback until the texture exists. onSurfaceTextureAvailable then creates a MediaPlayer
 * that renders through a Surface wrapping that texture and prepares it asynchronously. onPrepared
 * starts playback, swaps the spinner for the time label and attaches a buffering listener that
 * refreshes the seek bar percentage and the "position/duration" text. When the texture is
 * destroyed, the player and the Surface are released together.
 */
package com.jalvavel.llniu.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
		TextureView.SurfaceTextureListener {
	private TextureView mTextureView;// 播放器
	private MediaPlayer mMediaPlayer;
	private String urlPath;
	private int surfaceWidth;
	private int surfaceHeight;
	private ProgressBar mProgress;
	private SeekBar mSeekBar;
	private TextView mTime;
	private CheckedTextView mPlay;
	private Surface mSurface;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.videoplayer_activity);
	}

	@Override
	protected void doLogicBeforeInitView() {
		Bundle bundle = getIntent().getExtras();
		// Requires the launching intent to carry extras; the URL is only handed to the player once
		// the surface exists.
		urlPath = bundle.getString("videoPath");
	}

	@Override
	protected void initView() {
		mTextureView = (TextureView) findViewById(R.id.video_palayer);
		mProgress = (ProgressBar) findViewById(R.id.video_palayer_loading);
		mSeekBar = (SeekBar) findViewById(R.id.video_palayer_progress);
		mTime = (TextView) findViewById(R.id.video_palayer_time);
		mPlay = (CheckedTextView) findViewById(R.id.video_palayer_play);
		mSeekBar.setEnabled(false);
		mTextureView.setSurfaceTextureListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {

	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 以下代码是TextureView的回调
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mMediaPlayer = new MediaPlayer();
		// MediaPlayer renders into the TextureView through this Surface. It is kept in a field so
		// it can be released alongside the player.
		mSurface = new Surface(surface);
		try {
			mMediaPlayer.setDataSource(urlPath);
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// 界面销毁时释放播放器和Surface
		mMediaPlayer.release();
		mSurface.release();
		// Returning true lets the TextureView release the SurfaceTexture itself, since nothing
		// draws into it after the player is released.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		mProgress.setVisibility(View.GONE);
		mTime.setVisibility(View.VISIBLE);
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			int currentPosition;
			int duration;

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// 获取当前值
				currentPosition = mMediaPlayer.getCurrentPosition();

				// 获取总长度
				duration = mMediaPlayer.getDuration();
				// Gives the position as a whole percentage of the duration, e.g. 30000 ms of
				// 120000 ms gives 3000000 / 120000 = 25. Multiplying before dividing keeps integer
				// division from truncating to 0.
				final int time = (currentPosition * 100) / duration;
				mSeekBar.setProgress(time);
				mTime.setText(getShowTime(currentPosition) + "/" + getShowTime(duration));
			}
		});
	}

	/**
	 * Formats a millisecond duration as elapsed time by treating it as an instant after the epoch
	 * in GMT, so no local offset shifts the fields. For example, 125000 ms is under 60 minutes and
	 * gives "02:05", while 3600000 ms or more switches to the pattern with an hour field.
	 */
	private String getShowTime(long milliseconds) {
		// 获取日历函数
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat dateFormat = null;
		// 判断是否大于60分钟，如果大于就显示小时。设置日期格式
		calendar.setTimeInMillis(milliseconds);
		if (milliseconds / 60000 >= 60) {
			dateFormat = new SimpleDateFormat("hh:mm:ss");
		} else {
			dateFormat = new SimpleDateFormat("mm:ss");
		}
		// 按时长格式化，不受本地时区影响
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(calendar.getTime());
	}

}

/*
 * Plays a video path or URL on a SurfaceView with play/pause, stop, seek and full-screen controls.
 * Registering the holder callback drives the player lifecycle: surfaceCreated calls playVideo,
 * which builds a MediaPlayer with this activity as every listener and prepares it asynchronously.
 * onPrepared then restores any saved position, sets the seek bar maximum to the duration in
 * milliseconds, wires the controls, starts playback and starts a thread that polls the position
 * while seekBarAutoFlag is set. surfaceDestroyed clears that flag and releases the player. The
 * static Constants.playPosition carries the resume point between pause, seek, lifecycle and
 * preparation, with -1 meaning none.
 */
package com.jalvavel.llniu.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Constants;
import com.jalvavel.llniu.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 视频播放页面
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener {

	private RelativeLayout mVideoParent;// 父控件
	private LinearLayout mVideoBottom;// 底部控件
	private SurfaceView mVideoSurface;// surface
	private SurfaceHolder mVideoHolder;// surface控制器
	private ProgressBar mVideoLoading;// 视频加载
	private SeekBar mVideoProgress;// 进度条
	private ImageView mVideoStop;// 停止
	private ImageView mVideoFullScreen;// 全屏
	private CheckedTextView mVideoStartAndPause;// 开始或暂停，播放
	private ImageView mVideoDelete;// 删除视频
	private TextView mVideoTime;// 时间
	private MediaPlayer mVideoPlayer;// 视频控制器
	/**
	 * Keeps the progress polling thread running; it is set in onPrepared and cleared in
	 * surfaceDestroyed.
	 */
	private boolean seekBarAutoFlag;// seekbar自动变化
	private boolean isFullScreen;// 是否全屏
	private String mVideoPath;// 视频
	private String mVideoAllTime;// 视频总长

	/*** 点击事件 */
	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.activity_video_surface:// 点击隐藏或者显示控制按钮
			Log.i("mVideoBottom", "click、" + isFullScreen);
			// Tapping the video toggles the bottom controls only in full screen.
			if (isFullScreen) {
				Log.i("mVideoBottom", "click、VISIBLE");
				// 如果已经可见，就隐藏它，反之显示它
				if (mVideoBottom.getVisibility() == View.VISIBLE) {
					mVideoBottom.setVisibility(View.GONE);
				} else {
					mVideoBottom.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.activity_video_play:// 开始或暂停
			// The button's checked state is flipped first, then the player follows via
			// startAndPause.
			mVideoStartAndPause.toggle();
			startAndPause();
			break;
		case R.id.activity_video_stop:// 停止
			stopVideo();
			break;
		case R.id.activity_video_fullscreen:// 全屏
			if (!isFullScreen) {
				// Full screen is only a landscape orientation request; isFullScreen tracks it for
				// the surface tap and the back button.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isFullScreen = true;
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isFullScreen = false;
			}
			break;

		default:
			break;
		}
	}

	/*** 停止 */
	private void stopVideo() {
		if (mVideoPlayer != null) {
			// 如果正在播放，就停止它
			if (mVideoPlayer.isPlaying()) {
				// Pauses rather than stops, so the player stays prepared and can start again. The
				// button is toggled only when it was showing the playing state.
				mVideoPlayer.pause();
				mVideoStartAndPause.toggle();
			}
			// 重置进度
			mVideoPlayer.seekTo(0);
			mVideoProgress.setProgress(0);

			// Clearing the saved position keeps a later start or resume from jumping back to where
			// playback was before the stop.
			Constants.playPosition = -1;
		}

	}

	/*** 开始或暂停 */
	private void startAndPause() {
		if (mVideoPlayer != null) {
			// 如果正在播放，则暂停
			if (mVideoPlayer.isPlaying()) {
				// Remembers where playback paused, so the next start seeks back there.
				Constants.playPosition = mVideoPlayer.getCurrentPosition();
				mVideoPlayer.pause();// 暂停
			} else {
				// 判断如果是播放的暂停，才会定位

				if (Constants.playPosition > 0) {
					// Only a positive saved position is applied, since -1 means none and 0 is
					// already the start. It is cleared so that later starts are unaffected.
					mVideoPlayer.seekTo(Constants.playPosition);// 定位
					Constants.playPosition = -1;
				}
				mVideoPlayer.start();// 开始
			}
		}
	}

	/**** 线程，用于回调进度条 */
	private Runnable refreshProgress = new Runnable() {
		@Override
		public void run() {
			try {
				// Polls without sleeping until surfaceDestroyed clears the flag. Progress is in
				// milliseconds because onPrepared sets the seek bar maximum to the duration. Any
				// exception ends the loop.
				while (seekBarAutoFlag) {
					if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
						mVideoProgress.setProgress(mVideoPlayer.getCurrentPosition());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*** seekbar变化监听 */
	private SeekBar.OnSeekBarChangeListener userSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek. They also store the target in Constants.playPosition and show
			// the spinner, which onSeekComplete hides again.
			if (progress >= 0 && fromUser) {
				if (mVideoPlayer != null) {
					mVideoPlayer.seekTo(progress);
					Constants.playPosition = progress;
					mVideoLoading.setVisibility(View.VISIBLE);
				}
			}
			// Runs for automatic changes too, so the polling thread's updates drive this label as
			// well; mVideoAllTime is set in onPrepared.
			mVideoTime.setText(getShowTime(progress) + "/" + mVideoAllTime);
		}
	};

	/*** surface回调 */
	private SurfaceHolder.Callback mVideoCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("surface", "surfaceDestroyed");
			try {
				if (mVideoPlayer != null) {
					// Clearing the flag ends the polling loop before the player is released.
					// Nulling the field makes the null checks in onPause and elsewhere skip it
					// until a new surface creates a fresh player.
					seekBarAutoFlag = false;
					if (mVideoPlayer.isPlaying()) {
						mVideoPlayer.stop();
					}
					mVideoPlayer.release();
					mVideoPlayer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("surface", "surfaceCreated");
			// Each surface creation builds and prepares a new player, so playback only begins once
			// a surface exists.
			playVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i("surface", "surfaceChanged");
		}
	};

	/*** 播放视频 */
	private void playVideo() {
		mVideoPlayer = new MediaPlayer();
		mVideoPlayer.reset();
		mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Registers this activity for every player event; onPrepared continues the setup once
		// preparation ends.
		mVideoPlayer.setOnBufferingUpdateListener(this);
		mVideoPlayer.setOnCompletionListener(this);
		mVideoPlayer.setOnErrorListener(this);
		mVideoPlayer.setOnInfoListener(this);
		mVideoPlayer.setOnPreparedListener(this);
		mVideoPlayer.setOnSeekCompleteListener(this);
		mVideoPlayer.setOnVideoSizeChangedListener(this);

		try {
			mVideoPlayer.setDataSource(mVideoPath);
			mVideoPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			// A failing source is only reported by a toast, and the player then never becomes
			// prepared.
			Toast.makeText(this, "加载视频错误！", Toast.LENGTH_LONG).show();
		}
	}

	/*** 播放器准备 */
	@Override
	public void onPrepared(android.media.MediaPlayer mp) {
		mVideoLoading.setVisibility(View.GONE);// 隐藏加载进度条
		mVideoProgress.setEnabled(true);// seekbar可用

		// A saved position of 0 or more is applied, including one kept while the surface and
		// player were recreated. It is then reset to -1 so it is used only once.
		if (Constants.playPosition >= 0) {
			mVideoPlayer.seekTo(Constants.playPosition);// 定位
			Constants.playPosition = -1;
		}

		// Must be set before the polling thread starts further below, or its loop would exit at
		// once.
		seekBarAutoFlag = true;

		// From here on, seek bar units are milliseconds, matching getCurrentPosition in the
		// polling thread and seekTo in the user listener.
		mVideoProgress.setMax(mVideoPlayer.getDuration());// 最大值重置为长度
		mVideoAllTime = getShowTime(mVideoPlayer.getDuration());// 重置长度显示
		mVideoProgress.setOnSeekBarChangeListener(userSeekListener);// 设置滚动监听
		// The controls are wired only after preparation, once the player they act on is ready.
		mVideoStop.setOnClickListener(this);// 设置停止监听
		mVideoFullScreen.setOnClickListener(this);// 设置全屏监听
		mVideoStartAndPause.setOnClickListener(this);
		mVideoSurface.setOnClickListener(this);

		// 设置播放视频
		mVideoPlayer.start();// 开始播放
		mVideoPlayer.setDisplay(mVideoHolder);// 播放显示

		showVerticalVideo();// 全屏显示宽

		// 开启线程，回调seekbar
		new Thread(refreshProgress).start();

		mVideoPlayer.setScreenOnWhilePlaying(true);
		mVideoHolder.setKeepScreenOn(true);
	}

	/** 设置全屏显示宽 */
	private void showVerticalVideo() {
		// Fits the video into the mWidth by mHeight bounds while keeping its aspect ratio. A
		// larger video is scaled down by the bigger overflow ratio: 1920x1080 into 1080x1920 gives
		// max(1.778, 0.5625) = 1.778, so 1080x608. A smaller one is stretched to the full width:
		// 640x360 gives ratio 1.6875, so 1080x607.
		int mMediaPlayerVideoWidth = mVideoPlayer.getVideoWidth();
		int mMediaPlayerVideoHeight = mVideoPlayer.getVideoHeight();

		// 设置视频大小
		float widthRatio;
		int height;
		int width;
		if (mMediaPlayerVideoWidth > mWidth || mMediaPlayerVideoHeight > mHeight) {
			widthRatio = Math.max((float) mMediaPlayerVideoWidth / (float) mWidth,
					(float) mMediaPlayerVideoHeight / (float) mHeight);
			width = (int) Math.ceil((float) mMediaPlayerVideoWidth / widthRatio);
			height = (int) Math.ceil((float) mMediaPlayerVideoHeight / widthRatio);
		} else {
			float ratio = (float) mWidth / (float) mMediaPlayerVideoWidth;
			width = mWidth;
			height = (int) ((float) mMediaPlayerVideoHeight * ratio);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER;
		mVideoSurface.setLayoutParams(params);
	}

	/**
	 * Same elapsed-time formatting as in VideoActivity, computed in GMT. Under 60 minutes it uses
	 * "mm:ss", so 125000 ms gives "02:05"; otherwise the pattern includes an hour field.
	 */
	@SuppressLint("SimpleDateFormat")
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

	/**
	 * Starts a translationY slide from mWidth minus the bottom bar's height to mWidth and marks
	 * the view gone right away; setBottomVisibile runs the reverse slide.
	 */
	private void setBottomGone(View v) {
		ObjectAnimator animator = new ObjectAnimator();
		animator.setDuration(500);
		ObjectAnimator.ofFloat(v, "translationY", mWidth - mVideoBottom.getHeight(), mWidth).start();
		v.setVisibility(View.GONE);
	}

	private void setBottomVisibile(View v) {
		v.setVisibility(View.VISIBLE);
		ObjectAnimator animator = new ObjectAnimator();
		animator.setDuration(500);
		ObjectAnimator.ofFloat(v, "translationY", mWidth, mWidth - mVideoBottom.getHeight()).start();
	}

	@Override
	public void onBackPressed() {
		// In full screen, back returns to portrait instead of leaving the screen.
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;
		} else {
			super.onBackPressed();
		}
	}

	/** 以下是回调方法 */

	/*** 缓冲更新 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/*** 完成 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returns the play button to its paused state.
		mVideoStartAndPause.toggle();// 暂停
	}

	/*** 错误 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.w("onError", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.w("onError", "MEDIA_ERROR_UNKNOWN");
			break;

		default:
			break;
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.w("onError", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			Log.w("onError", "MEDIA_ERROR_IO");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Log.w("onError", "MEDIA_ERROR_MALFORMED");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Log.w("onError", "MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Log.w("onError", "MEDIA_ERROR_UNSUPPORTED");
			break;

		default:
			break;
		}
		// Returning false marks the error as unhandled, which makes MediaPlayer call onCompletion
		// next, so the button is reset on errors too.
		return false;
	}

	/*** 信息 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/*** 搜索完成 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Hides the spinner shown when the user dragged the seek bar.
		mVideoLoading.setVisibility(View.GONE);
	}

	/*** 视频尺寸发生变化 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	protected void setContentLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
	}

	@Override
	protected void doLogicBeforeInitView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mVideoPath = bundle.getString("videoPath");
			String delete = bundle.getString("delete");
			// Any non-null "delete" extra shows the delete button, which only returns RESULT_OK so
			// the caller does the deleting. The lookup here relies on setContentLayout having set
			// the layout already.
			if (delete != null) {
				mVideoDelete = (ImageView) findViewById(R.id.activity_video_delete);
				mVideoDelete.setVisibility(View.VISIBLE);
				mVideoDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void initView() {
		mVideoParent = (RelativeLayout) findViewById(R.id.activity_video_parent);
		mVideoBottom = (LinearLayout) findViewById(R.id.activity_video_bottom);
		mVideoSurface = (SurfaceView) findViewById(R.id.activity_video_surface);
		mVideoLoading = (ProgressBar) findViewById(R.id.activity_video_loading);
		mVideoProgress = (SeekBar) findViewById(R.id.activity_video_progress);
		mVideoStop = (ImageView) findViewById(R.id.activity_video_stop);
		mVideoFullScreen = (ImageView) findViewById(R.id.activity_video_fullscreen);
		mVideoStartAndPause = (CheckedTextView) findViewById(R.id.activity_video_play);
		mVideoTime = (TextView) findViewById(R.id.activity_video_time);

		mVideoHolder = mVideoSurface.getHolder();
		// surfaceCreated starts playback and surfaceDestroyed releases the player, so the
		// surface's life bounds the player's.
		mVideoHolder.addCallback(mVideoCallback);

		// Without a network only a toast is shown, and the surface and spinner keep their layout
		// visibility.
		if (Utils.isNetworkAvailable(this)) {
			mVideoSurface.setVisibility(View.VISIBLE);
			mVideoLoading.setVisibility(View.VISIBLE);
			mVideoProgress.setEnabled(false);
		} else {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void doLogicAfterInitView() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Activity", "onPause");
		if (mVideoPlayer != null) {
			if (mVideoPlayer.isPlaying()) {
				// Saving the position lets onResume continue from here, or onPrepared for a player
				// rebuilt after the surface was recreated.
				Constants.playPosition = mVideoPlayer.getCurrentPosition();// 获取当前进度
				mVideoPlayer.pause();// 暂停
			} else {
				// When not playing, the button is flipped to show the paused state.
				mVideoStartAndPause.toggle();// 由播放变为暂停
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Activity", "onResume");
		if (mVideoPlayer != null) {
			if (!mVideoPlayer.isPlaying()) {
				// 判断如果是播放的暂停，才会定位
				if (Constants.playPosition > 0) {
					// Resumes whenever a positive position is saved, which also covers a pause
					// made through startAndPause. The position is then cleared.
					mVideoPlayer.seekTo(Constants.playPosition);// 定位
					mVideoPlayer.start();// 开始
					Constants.playPosition = -1;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Activity", "onDestroy");
		// Constants.playPosition is static, so it is cleared to keep the next opening from
		// starting mid-video.
		Constants.playPosition = -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity keeps the resume position and the full-screen flag;
		// onRestoreInstanceState writes them back.
		outState.putInt("playPosition", Constants.playPosition);
		outState.putBoolean("screen", isFullScreen);
		super.onSaveInstanceState(outState);
		Log.i("Activity", "onSaveInstanceState");

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Constants.playPosition = savedInstanceState.getInt("playPosition");
		isFullScreen = savedInstanceState.getBoolean("screen");
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("Activity", "onRestoreInstanceState");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("Activity", "onConfigurationChanged");

	}

}

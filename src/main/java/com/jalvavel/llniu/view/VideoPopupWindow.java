/*
 * Plays a video from a URL inside a popup sized to BaseActivity's stored screen size. The
 * MediaPlayer lives only between the surface callbacks: surfaceCreated calls playVideo, which
 * builds the player and prepares it asynchronously, and surfaceDestroyed stops, releases and nulls
 * it. onPrepared starts playback and attaches the surface; onCompletion shows the play button,
 * whose click starts the player again and hides it. Errors are only logged.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.io.IOException;

public class VideoPopupWindow extends PopupWindow implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

	private View contentView;
	private Context context;
	private String mVideoPath;
	private SurfaceView mVideoSurface;
	private SurfaceHolder mVideoHolder;
	private MediaPlayer mVideoPlayer;
	private ImageView mVideoPlay;
	/**
	 * Set true once the player is prepared and false when the surface is destroyed.
	 */
	private boolean seekBarAutoFlag = false;

	public VideoPopupWindow(Context context, String Url) {
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_video, null);
		this.context = context;
		this.mVideoPath = Url;

		setContentView(contentView);
		setWidth(BaseActivity.mWidth);
		setHeight(BaseActivity.mHeight);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		// 点击窗口外部时关闭
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		initView();
	}

	/**
	 * Toggles: shows the popup centred over parent when hidden, otherwise dismisses it.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 在父视图中居中显示
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	private void initView() {
		Log.i("url", mVideoPath);
		mVideoSurface = (SurfaceView) contentView.findViewById(R.id.popup_video_surface);
		mVideoPlay = (ImageView)contentView.findViewById(R.id.activity_video_play);
		mVideoHolder = mVideoSurface.getHolder();
		mVideoHolder.addCallback(mVideoCallback);

		// Without network only a toast appears; playback is still attempted once the surface is
		// created.
		boolean isNet = Utils.isNetworkAvailable(context);
		if (isNet) {
			mVideoSurface.setVisibility(View.VISIBLE);

		} else {
			Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
		mVideoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the current player after completion and hides the button again.
				mVideoPlayer.start();
				mVideoPlay.setVisibility(View.GONE);
			}
		});
	}

	private SurfaceHolder.Callback mVideoCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("surface", "surfaceChanged");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("surface", "surfaceCreated");
			// Each new surface gets a fresh player, so reopening the popup starts the video from
			// the beginning.
			playVideo();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("surface", "surfaceDestroyed");
			try {
				// Nulling the player after release lets stopVideo's null check skip a player that
				// is gone; any exception here is only printed.
				if (mVideoPlayer != null) {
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
	};

	private void playVideo() {
		mVideoPlayer = new MediaPlayer();
		// 重置多媒体
		mVideoPlayer.reset();

		mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mVideoPlayer.setOnBufferingUpdateListener(this);
		mVideoPlayer.setOnCompletionListener(this);
		mVideoPlayer.setOnErrorListener(this);
		mVideoPlayer.setOnInfoListener(this);
		mVideoPlayer.setOnPreparedListener(this);
		mVideoPlayer.setOnSeekCompleteListener(this);
		mVideoPlayer.setOnVideoSizeChangedListener(this);

		try {
			mVideoPlayer.setDataSource(mVideoPath);
			// 缓冲
			mVideoPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "加载视频错误！",  Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		seekBarAutoFlag = true;
		mVideoPlayer.start();
		// The surface is attached right after start, once preparation has finished.
		mVideoPlayer.setDisplay(mVideoHolder);
		mVideoPlayer.setScreenOnWhilePlaying(true);
		// Both the player and the surface holder keep the screen awake during playback.
		mVideoHolder.setKeepScreenOn(true);
	}

	private void stopVideo() {
		// Pauses only a player that exists and is currently playing.
		if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
			mVideoPlayer.pause();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoPlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Logs the names of known what and extra codes; returning false makes MediaPlayer call
		// onCompletion next, which shows the play button.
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
		case MediaPlayer.MEDIA_ERROR_IO:
			Log.w("onError", "MEDIA_ERROR_IO");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Log.w("onError", "MEDIA_ERROR_MALFORMED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Log.w("onError", "MEDIA_ERROR_UNSUPPORTED");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Log.w("onError", "MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.w("onError", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}
}

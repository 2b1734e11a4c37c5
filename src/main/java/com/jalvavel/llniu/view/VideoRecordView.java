/*
 * Records mp4 video from the default camera with a SurfaceView preview. record opens the camera,
 * hands it to a MediaRecorder and starts it, then posts a 100 ms timer. The timer adds to the
 * elapsed time, reports it to the listener and calls stop at the maximum. stop cancels the timer,
 * stops the recorder only if a recording is running, releases the recorder and then the camera,
 * and reports the file and elapsed time. The listener must be set before record, since the timer
 * and stop call it without a null check. The minimum time is only stored and returned here.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/**
 * 视频录制控件：SurfaceView预览，Camera + MediaRecorder录制mp4
 */
public class VideoRecordView extends LinearLayout {
    private static final int TIMER_INTERVAL = 100;//计时间隔(ms)
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mRecordFile;
    private int mRecordMaxTime;//最长录制时间(ms)
    private int mRecordMinTime;//最短录制时间(ms)
    private int mPassTime;//已录制时间(ms)
    private boolean isRecording = false;
    private OnRecordListener mOnRecordListener;
    private Handler mHandler = new Handler();

    /**
     * 每100ms回调一次进度，到达最长时间时停止
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time counts ticks rather than reading the clock, so it moves in 100 ms
            // steps: with a max of 10000, the 100th tick reports 10000 and stops.
            mPassTime += TIMER_INTERVAL;
            mOnRecordListener.onRecording(mRecordMaxTime, mPassTime);
            if (mPassTime >= mRecordMaxTime) {
                // stop removes this runnable, so no further post follows.
                stop();
            } else {
                mHandler.postDelayed(this, TIMER_INTERVAL);
            }
        }
    };

    public VideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceHolder = mSurfaceView.getHolder();
    }

    /**
     * 录制的回调
     */
    public interface OnRecordListener {
        void onRecordFinish(File recordFile, int passTimeMs);

        void onRecording(int max, int progress);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }

    public void setRecordMaxTime(int recordMaxTime) {
        mRecordMaxTime = recordMaxTime;
    }

    public void setRecordMinTime(int recordMinTime) {
        mRecordMinTime = recordMinTime;
    }

    public int getRecordMaxTime() {
        return mRecordMaxTime;
    }

    public int getRecordMinTime() {
        return mRecordMinTime;
    }

    public File getRecordFile() {
        return mRecordFile;
    }

    /**
     * 开始录制
     */
    public void record() {
        // Each recording gets a new file under this folder, named by the current time in
        // milliseconds. The result of mkdirs is ignored, so an existing folder is fine.
        File dir = new File(Environment.getExternalStorageDirectory(), ".llniu/video/");
        dir.mkdirs();
        mRecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            initCamera();
            initRecord();
        } catch (IOException e) {
            e.printStackTrace();
            // The recorder is released before the camera, and the method returns with isRecording
            // still false, so a later stop skips both MediaRecorder.stop and the finish callback.
            releaseRecord();
            releaseCamera();
            return;
        }
        mPassTime = 0;
        isRecording = true;
        mHandler.postDelayed(mTimerRunnable, TIMER_INTERVAL);
    }

    /**
     * 停止录制并释放资源；正在录制时回调onRecordFinish
     */
    public void stop() {
        mHandler.removeCallbacks(mTimerRunnable);
        // The flag is cleared before anything else, so a repeated stop neither stops the recorder
        // twice nor reports twice.
        boolean wasRecording = isRecording;
        isRecording = false;
        if (wasRecording) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when almost nothing was recorded
                e.printStackTrace();
            }
        }
        releaseRecord();
        releaseCamera();
        // The listener gets the file only after the recorder and camera have been released.
        if (wasRecording) {
            mOnRecordListener.onRecordFinish(mRecordFile, mPassTime);
        }
    }

    private void initCamera() throws IOException {
        mCamera = Camera.open();
        // Rotates the preview 90 degrees; setOrientationHint(90) in initRecord writes the same
        // rotation into the file.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewDisplay(mSurfaceHolder);
        mCamera.startPreview();
        // Unlocking lets MediaRecorder take the camera in setCamera; releaseCamera locks it again
        // before releasing it.
        mCamera.unlock();
    }

    private void initRecord() throws IOException {
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: camera and sources, then output format, then size, rate
        // and encoders, then output file, prepare and start.
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoSize(640, 480);
        // 1024 * 1024 = 1048576 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    private void releaseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }
}

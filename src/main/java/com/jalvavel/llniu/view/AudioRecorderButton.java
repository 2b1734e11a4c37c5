/*
 * A press-and-hold button that drives a recording session through AudioRecorderManager and a
 * DialogManager popup. prepareRecord starts the session; when the manager calls wellPrepared, a
 * message on the button's Handler shows the dialog, sets isRecording and starts a thread that
 * advances mTime every 100 ms and posts level and countdown messages. Touch events move the button
 * between normal, recording and want-to-cancel states; lifting the finger reports the recording
 * through OnAudioFinishRecorderListener, cancels it, or shows a too-short hint, and reset returns
 * all state to idle. Reaching the time limit finishes the recording the same way as a normal
 * release.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

/**
 * 录音按钮
 */
public class AudioRecorderButton extends Button implements AudioRecorderManager.AudioStateListener {
    private static final int STATE_NORMAL = 1;//正常状态
    private static final int STATE_RECORDER = 2;//录音状态
    private static final int STATE_WANT_TO_CANCEL = 3;//取消状态
    /**
     * Slack in pixels above and below the button before a vertical drag counts as cancel.
     */
    private static final int DISTANCE_Y_CANCLE = 50;
    private int mCurState = STATE_NORMAL;//当前的状态
    /**
     * Set only once the prepared message is handled; clearing it ends the loop of the level
     * thread.
     */
    private boolean isRecording = false;//是否开始录音
    private static final int MSG_AUDIO_PREPARED = 0x110;//准备完成的消息
    private static final int MSG_VOICE_CHANGED = 0x111;//声音大小改变的消息
    private static final int MSG_DIALOG_DISMISS = 0x112;//消失的消息
    private static final int MSG_DIALOG_SIXTY = 0x113;//到达60s的消息
    private DialogManager mDialogManager;
    private AudioRecorderManager mAudioRecorderManager;
    /**
     * Seconds since recording started, advanced by 0.1 on each tick of the level thread.
     */
    private float mTime;//按下录音的时间
    /**
     * Set by prepareRecord; an ACTION_UP while it is false only resets, without touching the
     * recorder.
     */
    private boolean mReady;//是否触发结束录音
    private Context mContext;
    private static final int MAX_VOICE_LEVEL = 7;//最大声音等级

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    /**
     * Registers the button as the state listener of the manager instance obtained for the voice
     * cache directory.
     */
    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new DialogManager(context);
        mContext = context;
        String dir = Utils.DIR_VOICE_CACHE;
        mAudioRecorderManager = AudioRecorderManager.getInstance(dir);
        mAudioRecorderManager.setOnAudioStateListener(this);
    }

    public void prepareRecord() {//准备录音
        // mListener has to be set before this call, since it is used without a null check;
        // onStartRecord runs before the recorder is prepared.
        mListener.onStartRecord();
        mReady = true;
        mAudioRecorderManager.prepareAudio();
    }

    /**
     * Briefly starts a MediaRecorder on the microphone writing AMR to a file in the voice cache
     * directory, then releases it in finally; any exception from the setup steps is ignored.
     */
    public void getPermission() {//获取权限
        MediaRecorder recorder = null;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(Utils.DIR_VOICE_CACHE + "getPermission");
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
        } finally {
            recorder.release();
        }

    }

    /**
     * 获取音量大小的Runnable
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread and only posts messages; the Handler applies them on its own
            // thread.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;

                    Message msg = Message.obtain();
                    // From 50 s on, arg2 carries the whole seconds left, truncated: at mTime 50.0
                    // it is 10, and at mTime 59.1 it is (int) 0.9, which is 0 and makes the
                    // handler finish the recording.
                    if (mTime >= 50f) {
                        msg.what = MSG_DIALOG_SIXTY;
                        msg.arg1 = (int) (mTime * 5 % 7) + 1;
                        msg.arg2 = (int) (60 - mTime);
                    } else {
                        msg.what = MSG_VOICE_CHANGED;
                        msg.arg1 = (int) (mTime * 5 % 7) + 1;
                    }
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 录音完成后的回调
     */
    public interface OnAudioFinishRecorderListener {
        void onFinish(float second, String filePath);

        void onStartRecord();
    }

    private OnAudioFinishRecorderListener mListener;

    public void setOnAudioFinishRecorderListener(OnAudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public void wellPrepared() {
        // The stored flag defaults to true, so the first prepare after the preference is absent is
        // cancelled and stores false; later prepares show the recording dialog.
        Boolean isResume = (Boolean) SharedPreferencesUtils.getParam(mContext, "recored", true);
        if (isResume) {//首次准备完成时只取消录音
            SharedPreferencesUtils.setParam(mContext, "recored", false);
            mAudioRecorderManager.cancel();
        } else {
            // Posted rather than handled directly so the dialog work runs on the Handler's thread,
            // whichever thread delivered the callback.
            handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED://准备完成，显示录音dialog
                    mDialogManager.showRecordingDialog();
                    isRecording = true;
                    // Each prepared message starts a new level thread; it stops when reset clears
                    // isRecording.
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGED:
                    mDialogManager.upDateVoiceLevel(mAudioRecorderManager.getVoiceLevel(MAX_VOICE_LEVEL));
                    break;
                case MSG_DIALOG_DISMISS:
                    mDialogManager.dismissDialog();
                    break;
                case MSG_DIALOG_SIXTY:
                    mDialogManager.upDateVoiceLevel(mAudioRecorderManager.getVoiceLevel(MAX_VOICE_LEVEL), msg.arg2);
                    // At 0 seconds left the recording is released and reported as 60 seconds, the
                    // same steps as a normal release.
                    if (msg.arg2 == 0) {
                        reset();
                        mDialogManager.dismissDialog();
                        mAudioRecorderManager.release();

                        //回调
                        mListener.onFinish(60, mAudioRecorderManager.getCurrentFilePath());
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            // Pressing only changes the look; recording starts when prepareRecord is called.
            case MotionEvent.ACTION_DOWN:
                changeState(STATE_RECORDER);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {//如果正在录音，上下滚动影响状态

                    if (wantToCancel(x, y)) {//如果手指滑动movement出范围
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {//滑动范围内
                        changeState(STATE_RECORDER);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                if (!mReady) {//未开始录音
                    reset();//重置设置
                    return super.onTouchEvent(event);
                }
                // Example: releasing at mTime 0.8 shows the hint, cancels the recording and
                // dismisses the dialog 1300 ms later.
                if (!isRecording || mTime < 1f) {//没有录音的时候，或者录音时间小于1s
                    mDialogManager.tooShort();//显示时间太短
                    mAudioRecorderManager.cancel();//取消录音
                    handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);//dialog消失 延迟消息
                } else if (mCurState == STATE_RECORDER) {//正常结束录音
                    mDialogManager.dismissDialog();//dialog消失
                    mAudioRecorderManager.release();//语音释放资源

                    //回调
                    mListener.onFinish(mTime + 1, mAudioRecorderManager.getCurrentFilePath());
                } else if (mCurState == STATE_WANT_TO_CANCEL) {//取消状态
                    mDialogManager.dismissDialog();
                    mAudioRecorderManager.cancel();//取消录音
                }
                // Every branch after a prepared press ends here, which also stops the level
                // thread.
                reset();
                break;
            // A cancelled gesture discards the recording whatever the current state.
            case MotionEvent.ACTION_CANCEL:
                Log.i("sssss", "取消动画2");
                mDialogManager.dismissDialog();//dialog消失
                mAudioRecorderManager.cancel();//取消录音
                reset();
                break;
            default:
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * 重置状态
     */
    private void reset() {
        isRecording = false;
        mReady = false;
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    /**
     * True when the finger leaves the button horizontally, or moves more than 50 px past its top
     * or bottom; with a height of 100, y = -60 cancels while y = 140 does not.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {//x方向的移动
            return true;
        }
        if (y < -DISTANCE_Y_CANCLE || y > getHeight() + DISTANCE_Y_CANCLE) {//y方向的移动
            return true;
        }
        return false;
    }

    private void changeState(int state) {
        // Acting only on a real change keeps repeated ACTION_MOVE events from resetting the
        // background and the dialog.
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_shape_normal);
                    setText("按住说话");
                    break;
                case STATE_RECORDER:
                    setBackgroundResource(R.drawable.btn_shape_passed);
                    setText("松开结束");
                    if (isRecording) {//录音时更换dialog的显示
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.btn_shape_passed);
                    setText("松开手指，取消发送");
                    mDialogManager.wantToCancel();//dialog的状态转换为取消状态
                    break;
            }
        }
    }

}

/*
 * Records microphone audio into new AMR-NB files under one directory through a lazily created
 * singleton. prepareAudio creates a new file and a fresh MediaRecorder, starts it, sets isPrepared
 * and then notifies the listener, so a listener must be set first. getVoiceLevel reads the
 * amplitude only while isPrepared is true. release stops and frees the recorder but keeps the file
 * path for getCurrentFilePath, while cancel also deletes the file and clears the path.
 */
package com.jalvavel.llniu.view;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音管理类（单例），用MediaRecorder录制amr文件
 */
public class AudioRecorderManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AudioRecorderManager mInstance;
    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    /**
     * True only between a successful start() and the next release; it keeps getVoiceLevel from
     * touching a recorder that is not running.
     */
    private boolean isPrepared = false;
    private AudioStateListener mListener;

    private AudioRecorderManager(String dir) {
        mDir = dir;
    }

    /**
     * Only the first call's dir is used.
     */
    public static AudioRecorderManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioRecorderManager(dir);
        }
        return mInstance;
    }

    /**
     * 准备完成的回调
     */
    public interface AudioStateListener {
        void wellPrepared();
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * 准备并开始录音，完成后回调wellPrepared
     */
    public void prepareAudio() {
        try {
            // Cleared first so that a failed setup leaves the flag false.
            isPrepared = false;
            File dir = new File(mDir);
            dir.mkdirs();
            // A random UUID name gives each recording a new file, so earlier recordings are never
            // overwritten.
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start. Calls out of order throw IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
            // The listener may call cancel() right here, so nothing touches the recorder after it.
            mListener.wellPrepared();
        } catch (IOException e) {
            // On an IOException, isPrepared stays false and the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * 音量等级，1到max
     */
    public int getVoiceLevel(int max) {
        if (isPrepared) {
            // getMaxAmplitude gives the peak since the previous call, from 0 to 32767. With max 7,
            // an amplitude of 16384 gives 7*16384/32768+1 = 4, and 32767 gives 7, so the result
            // stays within 1 to max.
            return max * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
        }
        return 1;
    }

    /**
     * 停止录音，保留文件
     */
    public void release() {
        // Cleared before stopping so that getVoiceLevel no longer reads the recorder.
        isPrepared = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when almost nothing was recorded
                e.printStackTrace();
            }
            mMediaRecorder.release();
            // Set to null so a repeated release or cancel skips the recorder calls.
            mMediaRecorder = null;
        }
    }

    /**
     * 取消录音，删除文件
     */
    public void cancel() {
        release();
        // After an earlier cancel the path is null, so a second cancel deletes nothing.
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }

    /**
     * Still set after release, and null before the first prepare or after cancel.
     */
    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}

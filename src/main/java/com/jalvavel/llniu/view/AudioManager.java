/*
 * Records 8 kHz mono 16-bit microphone audio through AudioRecord and streams the samples to a .raw
 * file on a background thread, behind a lazily created shared instance. prepareRecorder ends and
 * joins any earlier writer, releases the old recorder, picks new file paths, starts recording,
 * starts the writer thread and finally calls wellPrepared on the listener. The volatile
 * isRecording flag is the only signal between the caller and the writer: releaseAudio and
 * cancelAudio clear it so the write loop ends, and stopAudio releases the recorder.
 */
package com.jalvavel.llniu.view;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.jalvavel.llniu.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

@SuppressLint("InlinedApi")
public class AudioManager {
    private AudioRecord mRecorder;
    private String mCurrentFilePath;
    private String mDir;
    private static AudioManager mInstance;
    /**
     * Written by the calling thread and read by the writer thread on every loop pass; volatile
     * makes a cleared flag visible to the writer so its loop stops.
     */
    private volatile boolean isRecording = false;//是否开始录音
    /**
     * Kept so the next prepareRecorder can join it before a new file is started.
     */
    private Thread mWriter;//写入线程
    /**
     * Reused by every read of the current session; its length is set in prepareRecorder.
     */
    private short[] mBuffer;//缓存
    private AudioStateListener mLinstener;
    private String mCurrentMp3Path;

    private AudioManager(String dir) {//私有化构造函数
        mDir = dir;
    }

    /**
     * The dir argument matters only for the call that creates the instance; later calls return the
     * existing one and ignore it.
     */
    public static AudioManager getInstance(String dir) {//单例模式：双重检查加锁
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(dir);
                }
            }
        }
        return mInstance;
    }

    public static AudioManager getInstance() {//单例模式：双重检查加锁
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(Utils.DIR_VOICE_CACHE);
                }
            }
        }
        return mInstance;
    }

    /**
     * 准备完成后的回调
     */
    public interface AudioStateListener {
        public void wellPrepared();

        public void bufferWrited(final int time);
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mLinstener = listener;
    }

    /**
     * 创建文件名称
     *
     * @return
     */
    private String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * 创建文件名称
     *
     * @return
     */
    private String generateMp3Name() {
        // Gives the .raw name used for the recorded PCM; prepareRecorder derives the .mp3 path
        // from it by swapping the extension.
        return "llniu_voice_" + System.currentTimeMillis() + ".raw";
    }

    /**
     * Each call starts a new raw file and replaces both current paths; the file of the earlier
     * recording is left on disk.
     */
    public void prepareRecorder() {
        try {
            // Clearing the flag first ends the write loop of any earlier thread, which is awaited
            // before its recorder is released and a new file starts.
            isRecording = false;
            if (mWriter != null) {
                mWriter.join();
            }
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
                Log.i("debug", "recorder-->" + mRecorder);
            }
            File dir = new File(mDir);
            if (!dir.exists()) {//文件夹没有，则创建
                dir.mkdirs();
            }
            String fileName = generateMp3Name();//生成文件名称
            File file = new File(dir, fileName);

            mCurrentFilePath = file.getAbsolutePath();//包括文件名称的整个文件路径

            // Only a path is computed here: the text after the last dot is replaced, so
            // llniu_voice_123.raw becomes llniu_voice_123.mp3, and nothing in this class writes
            // that file.
            mCurrentMp3Path = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")) + ".mp3";

            int audioSource = MediaRecorder.AudioSource.MIC;//录音的方式
            int sampleRateInHz = 8000;//录音的采样频率
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//量化位数

            // getMinBufferSize returns a byte count or a negative error code; a negative value
            // makes the array allocation below throw, and the catch block cleans up.
            int buffersizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

            // The array holds as many shorts as the byte count, so one read may ask for twice the
            // minimum buffer size in bytes.
            mBuffer = new short[buffersizeInBytes];

            mRecorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, buffersizeInBytes);
            // Set before the writer starts so its loop condition is already true on its first
            // check.
            isRecording = true;
            mRecorder.startRecording();
            startBufferedWrite(new File(mCurrentFilePath));
            if (mLinstener != null) {
                mLinstener.wellPrepared();
            }
        } catch (Exception e) {
            // 准备失败：停止写入并释放录音，不会回调 wellPrepared
            e.printStackTrace();
            isRecording = false;
            stopAudio();
        }
    }

    /**
     * 写入语音buffer
     */
    private void startBufferedWrite(final File file) {
        mWriter = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (isRecording) {
                        Log.i("debug", "mRecorder-->" + mRecorder + ";mBuffer-->" + mBuffer.length);
                        // read blocks until samples arrive and returns the number of shorts read;
                        // a negative error code leaves the for loop with nothing to write.
                        int bufferReadSize = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < bufferReadSize; i++) {
                            // DataOutputStream writes each sample as two bytes, high byte first,
                            // so the file is headerless big-endian PCM.
                            output.writeShort(mBuffer[i]);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // The stream is flushed and closed on every exit path, including the normal
                    // one where the loop ends because isRecording was cleared.
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {

                        } finally {
                            try {
                                output.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        });
        mWriter.start();
    }

    /**
     * 停止录音
     */
    public void releaseAudio(final int time) {
        //如果开始录音，则停止
        if (mRecorder != null) {
            // Stopping keeps the AudioRecord object; stopAudio or the next prepareRecorder
            // releases it.
            mRecorder.stop();
        }
        // Clearing the flag lets the writer finish its current read and close the file.
        isRecording = false;
        // A time of 0 means no bufferWrited callback, which cancelAudio relies on.
        if (time != 0) {
            mLinstener.bufferWrited(time);
        }
    }

    /**
     * 释放
     */
    public void stopAudio() {
        //如果开始录音，则释放
        if (mRecorder != null) {
            try {
                mRecorder.release();
                mRecorder = null;
            } catch (Exception e) {
            }
        }
    }

    public void cancelAudio() {
        // Passing 0 stops the recording without the finish callback before the raw file is
        // deleted.
        releaseAudio(0);
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            if (file.exists()) {
                file.delete();
            }
            mCurrentFilePath = null;
        }
    }

    /**
     * 返回mp3路径
     *
     * @return
     */
    public String getCurrentMp3Path() {
        return mCurrentMp3Path;
    }

    /**
     * 返回当前的文件名称
     *
     * @return
     */
    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}

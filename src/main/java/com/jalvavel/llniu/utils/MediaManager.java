/*
 * Plays voice clips through one static MediaPlayer shared by all callers, so starting a clip
 * resets and reuses it and cuts off whatever was playing. Server clips get HOST put in front of
 * their relative path, while local recordings are played by the path as given. isPause records
 * whether pause() stopped playback, so resume() only restarts a clip that was paused. After
 * release() the next play builds a new player.
 */
package com.jalvavel.llniu.utils;

import android.media.MediaPlayer;

/**
 * 语音播放管理（全局只有一个 MediaPlayer）
 */
public class MediaManager {

    /**
     * 服务器地址，接口返回的语音路径是相对路径
     */
    private static final String HOST = "http://app.example/";

    private static MediaPlayer mMediaPlayer;

    private static boolean isPause;

    /**
     * 播放服务器上的语音
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        play(HOST + filePath, onCompletionListener);
    }

    /**
     * 播放本地录音
     */
    public static void playLocalSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        play(filePath, onCompletionListener);
    }

    private static void play(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset() returns the used player to the idle state; setDataSource is only allowed
            // from idle, so without it a second clip would fail.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(path);
            // prepare() is synchronous, so start() runs only after the source is fully loaded.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            isPause = false;
        } catch (Exception e) {
            // A bad path or an unreachable server is only logged, and isPause keeps its previous
            // value.
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}

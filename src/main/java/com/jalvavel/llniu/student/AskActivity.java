/*
 * Screen for composing a question as either a voice recording or typed text, with up to eight
 * images or one video attached. Each attachment is uploaded as soon as it is captured, through the
 * shared callBcak, which reads the MIME type in the server reply and stores the returned URL in
 * upImgs, upVoice or upVideo while refreshing the grid adapter. submitAsk then checks the
 * combination and posts the text, the stored URLs and the voice length in one request. Request
 * codes 272–275 tie launched activities to onActivityResult, and codes 1–3 tie permission prompts
 * to onRequestPermissionsResult. A screen wake lock is taken on each long press to record and is
 * released in onPause.
 */
package com.jalvavel.llniu.student;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.AskImgAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskFileInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.UpFileInfo;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.Constants;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.video.VideoRecoderActivity;
import com.jalvavel.llniu.view.AudioRecorderButton;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.PhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我要提问页面
 */
public class AskActivity extends BaseActivity implements PhotoDialog.OnDialogItemListener {
    private LinearLayout askParent;
    private RadioGroup tabs;
    private RadioButton tabVoice, tabText;
    private View lineLeft, lineRight;
    //语音插件
    private LinearLayout yyLl;//语音显示
    /**
     * Clickable voice bubble: upFileToService stretches its width with the recording length, and a
     * click plays or stops the local recording.
     */
    private RelativeLayout yyRl;
    private ImageView yy, yyDelete;
    private TextView yyTime;
    private EditText wordEditor;
    private GridView mFileGridView;
    private AudioRecorderButton recorde;
    /**
     * Non-null only while the bubble shows the playing animation; stopVoice, playVoice and the
     * completion listener put the static icon back.
     */
    private ImageView mAnimView; //正在播放的item 播放动画
    /**
     * A non-null value means a local recording exists. The voice tab, the delete button and
     * submitAsk all test this field, and onError clears it when the voice upload produced no
     * upVoice.
     */
    private String mVoicePath;// 录音的路径
    //之前的录音时长
    private int voiceLength;
    private PhotoDialog choiseDialog;
    /**
     * Kept as a field because the camera result under request code 272 arrives in
     * onActivityResult, which uploads the file at this path.
     */
    private String mFilePath;//拍照的路径
    private AskImgAdapter adapter;
    /**
     * Backing list handed to the adapter; it holds either image items or a single video item,
     * never both, because a video upload clears it first.
     */
    private List<AskFileInfo> files;
    private RequestParams upImgParams, upVoiceParams, upVodeoParams;
    /**
     * Queue of gallery paths still to upload; non-null only during a batch, and its head is the
     * file currently being sent.
     */
    private List<String> imgs;
    /**
     * Server URLs of uploaded images, kept apart from files so they can be rebuilt into the grid
     * after the video is removed and joined for submitAsk.
     */
    private List<String> upImgs;
    /**
     * Server URLs set by callBcak; submitAsk sends upVoice only while mVoicePath is still set.
     */
    private String upVoice, upVideo;
    /**
     * Batch size captured when the gallery result arrives, so the progress text can show
     * done/total as imgs shrinks.
     */
    private int totalSize;
    private RequestParams addAskParams;
    /**
     * Select the branch in upFileToService; TYPE_IMAGES also tags the image items placed in files.
     */
    private static final String TYPE_IMAGES = "images";
    private static final String TYPE_VOICE = "voice";
    private static final String TYPE_VIDEO = "video";
    /**
     * Toggled by playVoice and cleared by stopVoice and the completion listener; it decides
     * whether a bubble click starts or stops playback.
     */
    private boolean isPlaying;// 是否正在播放

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_ask);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Called first so wakeLock exists before any long press or onPause touches it.
        keepScreenOn();
        initTitles("我要提问", 0, 0);
        // Both title buttons are handled by id in onEventClick: the left one finishes and the
        // right one submits.
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("提交");
        title_right.setTextColor(Color.parseColor("#ffffff"));
        title_right.setOnClickListener(this);
        // initView attaches this adapter to the grid, so it has to exist by then.
        adapter = new AskImgAdapter(this);
        choiseDialog = new PhotoDialog(this);
        choiseDialog.setOnDialogItemListener(this);
        files = new ArrayList<>();
        upImgs = new ArrayList<>();
    }

    @Override
    protected void initView() {
        askParent = (LinearLayout) findViewById(R.id.ask_parent);
        tabs = (RadioGroup) findViewById(R.id.ask_tabs);
        tabVoice = (RadioButton) findViewById(R.id.ask_voice);
        tabText = (RadioButton) findViewById(R.id.ask_text);
        lineLeft = findViewById(R.id.ask_line_left);
        lineRight = findViewById(R.id.ask_line_right);
        yyLl = (LinearLayout) findViewById(R.id.ask_yuyin_ll);
        yyRl = (RelativeLayout) findViewById(R.id.ask_yuyin_rl);
        yy = (ImageView) findViewById(R.id.ask_yuyin);
        yyTime = (TextView) findViewById(R.id.ask_yuyin_time);
        yyDelete = (ImageView) findViewById(R.id.ask_delete);
        wordEditor = (EditText) findViewById(R.id.ask_content);
        //是照片和视频
        mFileGridView = (GridView) findViewById(R.id.ask_img_grid);
        recorde = (AudioRecorderButton) findViewById(R.id.ask_recorde);
        mFileGridView.setAdapter(adapter);
        // The voice bubble and its delete icon are also dispatched by id to onEventClick.
        yyRl.setOnClickListener(this);
        yyDelete.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {

        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches the visible input between the recorder and the text editor.
                voiceOrWord(checkedId);
            }
        });

        recorde.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Runtime permission checks apply only from Android M on; older versions record at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    recorde.prepareRecord();
                } else {
                    if (ContextCompat.checkSelfPermission(AskActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        //没有获得权限
                        Log.i("voice", "未获得权限");
                        // Stores the "recored" flag before asking; the permission result under
                        // code 2 resets it to false. Recording does not start here, so the user
                        // must long-press again after granting.
                        SharedPreferencesUtils.setParam(AskActivity.this, "recored", true);
                        ActivityCompat.requestPermissions(AskActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    } else {
                        Log.i("voice", "获得权限");
                        recorde.prepareRecord();
                    }
                }
                // 80000 ms keeps the screen on for at most 80 seconds per press. It is taken even
                // when only the permission prompt appears, and because the lock is not reference
                // counted, the single release in onPause undoes any number of acquires.
                wakeLock.acquire(80000);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        recorde.setOnAudioFinishRecorderListener(new AudioRecorderButton.OnAudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                // Uploads the recording first, then stores the whole seconds; a 12.7 s clip gives
                // voiceLength 12, matching the "12S" label set in upFileToService.
                upFileToService(seconds, filePath, TYPE_VOICE);
                voiceLength = (int) seconds;
            }

            @Override
            public void onStartRecord() {
            }
        });

        mFileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile opens the source dialog; its option indexes 0–3 are what
                // onItemClick receives.
                if (adapter.getItemViewType(position) == AskImgAdapter.ITEM_ADD) {
                    choiseDialog.showRecordingDialog("选择照片", Arrays.asList(new String[]{"从手机相册选择", "拍照", "拍摄视频", "取消"}));
                } else if (adapter.getItemViewType(position) == AskImgAdapter.ITEM_VIDEO) {
                    Bundle bundle = new Bundle();
                    // A video item stores only a relative URL, so the player gets it prefixed with
                    // the server base address.
                    bundle.putString("videoPath", "http://app.ask.example/" + adapter.getItem(position).getUrl());
                    bundle.putString("delete", "");
                    // Code 275 returns here, and a RESULT_OK result removes the video from the
                    // question.
                    startActivityForResult(VideoPlayerActivity.class, bundle, 275);
                }
            }
        });
        adapter.setOnClickPhotoListener(new AskImgAdapter.OnClickPhotoListener() {
            @Override
            public void deleteVideo(long id) {
            }

            @Override
            public void deletePhotos(int position, String url) {
                // Removes the URL from upImgs and the item at the clicked position from files, so
                // submitAsk and later grid rebuilds both drop the image.
                upImgs.remove(url);
                files.remove(position);
            }
        });
    }

    /*按类型上传图片、语音或视频*/
    private void upFileToService(float seconds, final String filePath, String type) {
        // Every upload and submit carries the saved session token, or an empty string if none is
        // stored.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");

        if (TYPE_IMAGES.equals(type)) {
            upImgParams = new RequestParams("https://app.ask.example/UserAPP33/Upload/upFile");
            upImgParams.setConnectTimeout(10000);
            upImgParams.addParameter("token", token);
            // Sends the bytes returned by BitmapScaleUtils for the file rather than the raw file,
            // labelled image/jpeg and named by the local path.
            upImgParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath), "image/jpeg", filePath);
            // No progress dialog is opened here; the callers for codes 272 and 273 show it before
            // calling.
            x.http().post(upImgParams, callBcak);
        } else if (TYPE_VOICE.equals(type)) {
            // The voice and video branches open their own progress dialog, which callBcak's
            // onFinished dismisses.
            showProgressDialog("提交中...", true);
            upVoiceParams = new RequestParams("https://app.ask.example/UserAPP33/Upload/upVideo");
            upVoiceParams.setConnectTimeout(10000);
            upVoiceParams.addParameter("token", token);
            //保存当前录制语音的本地路径
            mVoicePath = filePath;
            upVoiceParams.addBodyParameter("filename", new File(filePath));
            x.http().post(upVoiceParams, callBcak);
            // The label shows whole seconds, truncated, before the upload has finished.
            yyTime.setText((int) seconds + "S");
            ViewGroup.LayoutParams lp = yyRl.getLayoutParams();
            // Width grows linearly from mMinItemWidth, gaining mMaxItemWidth per 60 seconds, and
            // is capped at their sum. A 30 s clip gives min + max/2, and anything 60 s or longer
            // gives min + max.
            lp.width = (int) Math.min((mMinItemWidth + mMaxItemWidth / 60f * seconds), mMaxItemWidth + mMinItemWidth);
        } else if (TYPE_VIDEO.equals(type)) {
            showProgressDialog("提交中...", true);
            upVodeoParams = new RequestParams("https://app.ask.example/UserAPP33/Upload/upVideo");
            upVodeoParams.setConnectTimeout(10000);
            upVodeoParams.addParameter("token", token);
            upVodeoParams.addBodyParameter("filename", new File(filePath));
            x.http().post(upVodeoParams, callBcak);
        }
    }

    /**
     * Shared by all three upload types. A reply is routed by the prefix of its MIME type, not by
     * which request was sent, so image, voice and video results can arrive through the same path.
     */
    private Callback.CommonCallback callBcak = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) {
                Log.i("upload", "upload--" + result);
                // UpFileInfo carries the stored URL and a MIME type such as "image/jpeg"; only the
                // part before the slash is compared below.
                UpFileInfo up = new Gson().fromJson(result, UpFileInfo.class);
                if (up != null) {
                    if ("image".equals(up.getType().substring(0, up.getType().indexOf("/")))) {
                        // Each image gets a new timestamp id, is shown in the grid and is kept in
                        // upImgs for submission.
                        files.add(new AskFileInfo(System.currentTimeMillis(), TYPE_IMAGES, up.getUrl()));
                        adapter.setDatas(files);
                        upImgs.add(up.getUrl());
                    } else if ("application".equals(up.getType().substring(0, up.getType().indexOf("/"))) || "audio".equals(up.getType().substring(0, up.getType().indexOf("/")))) {
                        yyLl.setVisibility(View.VISIBLE);
                        upVoice = up.getUrl();
                    } else if ("video".equals(up.getType().substring(0, up.getType().indexOf("/")))) {
                        // A video replaces any images in the grid, but upImgs is left intact so
                        // code 275 can restore them after the video is deleted.
                        files.clear();
                        upVideo = up.getUrl();
                        files.add(0, new AskFileInfo(System.currentTimeMillis(), "videos", up.getUrl()));
                        adapter.setShowAdd(true);
                        adapter.setShowDelete(false);
                        adapter.setDatas(files);
                    }
                }

            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // One shared failure dialog for any upload type.
            DialogWhiteManager dialog = new DialogWhiteManager(AskActivity.this);
            dialog.setOneButton("确定");
            dialog.setNullTypeButton("确定");
            dialog.showLoadingDialog("", "连接失败，请检查你的网络连接");
            //录音没有上传成功，不保留它的本地路径
            if (upVoice == null) {
                // Keeps mVoicePath and upVoice in step, since submitAsk gates the voice fields on
                // mVoicePath.
                mVoicePath = null;
            }
            // Setting imgs to null ends a gallery batch: the following onFinished takes its else
            // branch, so the remaining paths are never uploaded.
            if (imgs != null) {
                imgs = null;
                dismissProgressDialog();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Drives the gallery batch one file at a time: the finished head is removed, then the
            // next one is sent. With three picks, progress reads 0/3, then 1/3 and 2/3, and after
            // the third the queue is empty and is reset to null.
            if (imgs != null) {
                imgs.remove(0);
                if (imgs.size() > 0) {
                    showProgressDialog("正在提交(" + (totalSize - imgs.size()) + "/" + totalSize + ")", true);
                    upFileToService(0, imgs.get(0), TYPE_IMAGES);
                } else {
                    dismissProgressDialog();
                    imgs = null;
                }
            } else {
                // Single uploads and camera shots only need the dialog closed.
                dismissProgressDialog();
            }
        }
    };
    private PowerManager powerManager = null;
    /**
     * Created in keepScreenOn, acquired on record long press, released in onPause.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the screen-on lock and stops any playback so the recording
        // player is released.
        wakeLock.release();
        stopVoice();
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // Shares the selection limit of 8 with the picker, matching the eight-image check
                // in submitAsk.
                Constants.imageNums = 8;
                startActivityForResult(ImgChoiseActivity.class, 273);
                break;
            case 1:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startCanera();
                } else {
                    // Photo and video both need the camera; codes 1 and 3 tell which action to
                    // resume once permission is granted.
                    if (ContextCompat.checkSelfPermission(AskActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AskActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        startCanera();
                    }
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivityForResult(VideoRecoderActivity.class, 274);
                } else {
                    if (ContextCompat.checkSelfPermission(AskActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AskActivity.this, new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        startActivityForResult(VideoRecoderActivity.class, 274);
                    }
                }
                break;
        }
        // Runs for every option, including index 3 (cancel), which has no case of its own.
        choiseDialog.dismissDialog();
    }

    private void startCanera() {
        // A fresh target path for each shot; the camera writes the full image there because the
        // file URI is passed as EXTRA_OUTPUT.
        mFilePath = Utils.getImgPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); //将拍取的照片保存到指定URI
        // Code 272: on RESULT_OK the file at mFilePath is uploaded.
        startActivityForResult(intent, 272);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from the photo option and resumes the camera once granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //允许
                startCanera();
            } else {
                //拒绝
                Toast.makeText(this, "您已禁用了相机权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (requestCode == 2) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //允许
                    // Code 2 comes from the record long press; granting only resets the flag, and
                    // recording starts on the next long press.
                    if ((boolean) SharedPreferencesUtils.getParam(AskActivity.this, "recored", true)) {
                        SharedPreferencesUtils.setParam(AskActivity.this, "recored", false);
                    }
                } else {
                    //拒绝
                    Toast.makeText(this, "您已禁用了录音权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 3) {
                // Code 3 comes from the video option and opens the recorder once granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //允许
                    startActivityForResult(VideoRecoderActivity.class, 274);
                } else {
                    //拒绝
                    Toast.makeText(this, "您已禁用了相机权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is uploaded or removed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 272) {
                showProgressDialog("提交中...", true);
                upFileToService(0, mFilePath, TYPE_IMAGES);

            } else if (requestCode == 273) {
                // Keeps the list of picked paths as the upload queue that callBcak's onFinished
                // drains; an empty or missing list starts nothing.
                imgs = data.getStringArrayListExtra("imgs");
                if (imgs != null && imgs.size() > 0) {
                    totalSize = imgs.size();
                    showProgressDialog("正在提交(" + (totalSize - imgs.size()) + "/" + totalSize + ")", true);
                    upFileToService(0, imgs.get(0), TYPE_IMAGES);
                }
            } else if (requestCode == 274) {
                // The recorder returns the local video path under the "video" extra.
                upFileToService(0, data.getStringExtra("video"), TYPE_VIDEO);
            } else if (requestCode == 275) {
                // The player returned OK for the video item, which sits at index 0 after a video
                // upload. The grid goes back to image mode and is rebuilt from upImgs with new
                // ids.
                files.remove(0);
                upVideo = null;
                adapter.setShowAdd(false);
                adapter.setShowDelete(true);
                if (upImgs != null && upImgs.size() > 0) {
                    for (int i = 0; i < upImgs.size(); i++) {
                        files.add(new AskFileInfo(System.currentTimeMillis(), TYPE_IMAGES, upImgs.get(i)));
                    }
                }
                adapter.setDatas(files);
            }
        }


    }


    private void voiceOrWord(int checkedId) {
        // Fetched on each switch to hide or toggle the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (checkedId) {
            case R.id.ask_voice:
                //隐藏系统软键盘
                imm.hideSoftInputFromWindow(wordEditor.getWindowToken(), 0);
                lineLeft.setVisibility(View.VISIBLE);
                lineRight.setVisibility(View.GONE);
                // The voice row is left alone if already visible; otherwise it is shown only when
                // a recording exists.
                if (yyLl.getVisibility() == View.GONE) {
                    //先判断有没有录音文件
                    if (mVoicePath != null) {
                        yyLl.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the row's space reserved, so the layout does not jump
                        // when a recording appears.
                        yyLl.setVisibility(View.INVISIBLE);
                    }
                }
                wordEditor.setVisibility(View.GONE);
                if (recorde.getVisibility() == View.GONE) {
                    recorde.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ask_text:
                //显示系统软键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                lineLeft.setVisibility(View.GONE);
                lineRight.setVisibility(View.VISIBLE);
                // Focus is requested only when the editor was hidden, so the keyboard opened above
                // has a target.
                if (wordEditor.getVisibility() == View.GONE) {
                    wordEditor.setVisibility(View.VISIBLE);
                    wordEditor.setFocusable(true);
                    wordEditor.setFocusableInTouchMode(true);
                    wordEditor.requestFocus();
                }
                // Hides the voice row and recorder completely in text mode.
                yyLl.setVisibility(View.GONE);
                recorde.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.ask_yuyin_rl:
                //开始听录音
                if (mVoicePath != null && !"".equals(mVoicePath)) {
                    // Starts playback, or stops it if already playing.
                    playVoice();
                }
                break;
            case R.id.ask_delete:
                //删除录音
                if (mVoicePath != null && !"".equals(mVoicePath)) {
                    // Stops playback before deleting so the player does not read a removed file.
                    stopVoice();
                    File voiceFile = new File(mVoicePath);
                    // The path and length are cleared only if the file was still there; clearing
                    // mVoicePath is what keeps submitAsk from sending the uploaded voice.
                    if (voiceFile.exists()) {
                        voiceFile.delete();
                        mVoicePath = null;
                        voiceLength = 0;
                    }
                    // Hidden as INVISIBLE to match the no-recording state set by voiceOrWord.
                    yyLl.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                submitAsk();
                break;
        }
    }

    /**
     * 停止当前正在播放的录音
     *
     * @return 是否停止了播放
     */
    public boolean stopVoice() {
        // Restores the static icon even when nothing is playing, so a stale animation is never
        // left on screen.
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }

        // Returns true only if playback was active and the shared player was released.
        if (isPlaying) {
            isPlaying = false;
            MediaManager.release();
            return true;
        } else {
            return false;
        }
    }

    private void submitAsk() {

        // Disabled at once to block double submits; every early return below re-enables it, as
        // does onFinished after the request.
        title_right.setEnabled(false);
        String token = (String) SharedPreferencesUtils.getParam(AskActivity.this, "app_session_key", "");

        addAskParams = new RequestParams("https://app.ask.example/UserAPP33/Ask/addAsk");
        addAskParams.setConnectTimeout(10000);
        addAskParams.addParameter("token", token);
        // Text and voice are exclusive: both present is rejected before anything else.
        if (wordEditor.getText() != null && !"".equals(wordEditor.getText().toString())
                && mVoicePath != null && !"".equals(mVoicePath)) {
            Utils.showToast(AskActivity.this, "不能同时上传语音和文字", Toast.LENGTH_SHORT);
            title_right.setEnabled(true);
            return;
        }
        // At least one of voice or text is required.
        if (mVoicePath == null && "".equals(wordEditor.getText().toString())) {
            Utils.showToast(AskActivity.this, "请输入语音或者文字", Toast.LENGTH_SHORT);
            title_right.setEnabled(true);
            return;
        }
        if (wordEditor.getText() != null && !"".equals(wordEditor.getText().toString())) {
            // Text over 200 characters is rejected; 200 exactly is allowed.
            if (wordEditor.getText().toString().length() > 200) {
                Utils.showToast(AskActivity.this, "字数控制在200字以内", Toast.LENGTH_SHORT);
                title_right.setEnabled(true);
                return;
            }
            addAskParams.addParameter("content", wordEditor.getText().toString());
        }
        if (upImgs != null && upImgs.size() > 0) {
            // More than eight image URLs is rejected, matching the picker limit.
            if (upImgs.size() > 8) {
                Utils.showToast(AskActivity.this, "上传图片不能超过8张", Toast.LENGTH_SHORT);
                title_right.setEnabled(true);
                return;
            } else {
                StringBuffer url = new StringBuffer();
                for (int i = 0; i < upImgs.size(); i++) {
                    // Joins URLs with a trailing comma that is cut off below, so ["a","b"] becomes
                    // "a,b".
                    url.append(upImgs.get(i) + ",");
                }
                // Images are sent only when no video is attached, so a question carries one kind
                // of attachment.
                if (upVideo == null || "".equals(upVideo)) {
                    addAskParams.addParameter("images", url.toString().substring(0, url.length() - 1));
                }
            }
        }
        if (upVideo != null && !"".equals(upVideo)) {
            addAskParams.addParameter("video", upVideo);
        }
        // Voice is sent only while a local recording exists, along with its stored whole-second
        // length.
        if (mVoicePath != null && !"".equals(mVoicePath)) {
            addAskParams.addParameter("voice", upVoice);
            addAskParams.addParameter("voicelength", voiceLength);
        }
        // Not cancelable while submitting.
        showProgressDialog("提交中...", false);
        // Stops playback before the request goes out.
        stopVoice();
        x.http().post(addAskParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("addAsk", "ask--" + result);
                    ReturnResult mReturnResult = new Gson().fromJson(result, ReturnResult.class);

                    // On "ok" the server message is shown and the screen closes.
                    if ("ok".equals(mReturnResult.getResult())) {
                        Toast.makeText(AskActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                        AskActivity.this.finish();
                    } else if ("请重新登陆".equals(mReturnResult.getMsg())) {
                        DialogWhiteManager dialog = new DialogWhiteManager(AskActivity.this);
                        dialog.setNullTypeButton("前去登录");
                        dialog.showLoadingDialog("提示", "登录已过期，请重新登陆");
                        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
                            @Override
                            public void isOk() {
                                AskActivity.this.startActivity(LoginActivity.class);
                            }
                        });
                    } else {
                        Utils.showToast(AskActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogWhiteManager dialog = new DialogWhiteManager(AskActivity.this);
                dialog.setOneButton("确定");
                dialog.setNullTypeButton("确定");
                dialog.showLoadingDialog("", "连接失败，请检查你的网络连接");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the submit button is always usable again
                // afterwards.
                title_right.setEnabled(true);
                dismissProgressDialog();
            }
        });

    }

    /**
     * 播放当前的录音
     */
    private void playVoice() {
        // Clears any previous animation before deciding to start or stop.
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        //如果正在播放，停止播放
        if (isPlaying) {
            // A second click while playing only stops; it does not restart.
            isPlaying = false;
            MediaManager.release();
        } else {
            // Only the single bubble icon yy is animated, because this screen has one recording.
            mAnimView = yy;
            mAnimView.setImageResource(R.drawable.yuyin_animation);
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            // The completion listener resets the icon, the flag and the shared player, so the next
            // click starts fresh.
            MediaManager.playLocalSound(mVoicePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mAnimView.setImageResource(R.drawable.wifi3);
                    isPlaying = false;
                    MediaManager.release();
                }
            });
            isPlaying = true;
        }
    }

    private void keepScreenOn() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim-screen lock keeps the display on while recording; it is created here but acquired
        // only on long press.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        // Not reference counted, so the one release in onPause clears it no matter how many long
        // presses acquired it.
        wakeLock.setReferenceCounted(false);
    }
}

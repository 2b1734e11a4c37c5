/*
 * Shows one question together with the one-to-one thread of replies between its asker and a single
 * other party, and lets the signed-in user add text, voice or image replies, delete or report
 * entries, and adopt the responder. Launch extras choose the question and the other party, and
 * doLogicAfterInitView loads the question first and then, whatever that request's outcome, the
 * reply list. A successful send, a successful delete or a returned report each reload the list
 * through the shared mParams request. A broadcast carrying a "refresh" int is forwarded to a
 * Handler, whose message 0 checks the newest stored message and whose message 1 scrolls to the
 * bottom. Voice playback state (mAnimView, isPlaying, isPlayingItem) is shared by the question's
 * own voice and by the list rows.
 */
package com.jalvavel.llniu.student;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.adapter.AnswerDetailImgAdapter;
import com.jalvavel.llniu.adapter.AnswerPersonAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AnswerInfo;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.AudioRecorderButton;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.PhotoDialog;
import com.jalvavel.llniu.view.ScrollGridView;
import com.jalvavel.llniu.view.ScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Also acts as the PhotoDialog item listener, so the photo-source choice comes back through
 * onItemClick.
 */
public class AnswerPersonActivity extends BaseActivity implements PhotoDialog.OnDialogItemListener {

  private TextView question,yyTime,add,send;
  private LinearLayout ad_parent,ad_window,yy,editor;
  private ScrollListView mListViewAd;
  private ScrollGridView mGridView;
  private AnswerPersonAdapter mAnswerPersonAdapter;
  private List<AnswerInfo> mAnswerInfo;
  private RequestParams mParams, askParams;
  private ImageView yuYin, head;
  private EditText jianpan;
  private CheckedTextView choise;
  /**
   * id is the signed-in user from preferences, and u_id, t_id and uid come from the extras. z_id
   * ends up as the last non-empty of u_id, t_id and uid in that order; with both t_id and uid set,
   * z_id is uid. z_id identifies the other party whose thread is shown.
   */
  private String t_id, u_id, uid, id, ask_id, name,z_id;
  /**
   * isAdopt comes from the extras; showBottom is true when the signed-in user is not z_id.
   */
  private boolean isAdopt, showBottom;
  private RelativeLayout yyRL, headDetail;
  private ImageOptions mImageOptions;
  private AudioRecorderButton recorderButton;
  private PhotoDialog choiseDialog;
  private String mFilePath;
  private String sendingText;//发送中的文字回复，发送失败时放回输入框
  private AnswerDetailImgAdapter imgAdapter;
  private ReturnResult mReturnResult;
  private AskInfo mAskInfo;
  private ImageView mAnimView;
  private boolean isPlaying;
  /**
   * -1 means no list row is playing; the question's own voice also plays under position -1.
   */
  private int isPlayingItem = -1;
  private ScrollView scroll;
  /**
   * When true, the next successful list load scrolls to the top and clears the flag; otherwise
   * that load scrolls to the bottom.
   */
  private boolean returnTop;
  private SwipeRefreshLayout mRefresh;
  private MessageBroadcastReceiver mReceiver;
  /**
   * The three type keys select the endpoint and the parameters in sendAnswerMessage.
   */
  private final String TYPE_IMAGES = "images";
  private final String TYPE_VOICE = "voice";
  private final String TYPE_TEXT = "text";

  @Override
  protected void setContentLayout() {
    setContentView(R.layout.answer_from_me);
  }

  @Override
  protected void doLogicBeforeInitView() {
    // Only creates the wake lock; it is acquired while recording and released in onPause.
    keepScreenOn();
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    mReceiver= new MessageBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("start_refresh_message");
    registerReceiver(mReceiver, filter);
    // Defaults to "" so the later id.equals calls have a non-null receiver.
    id = (String) SharedPreferencesUtils.getParam(this, "u_id", "");
    Bundle bundle = getIntent().getExtras();
    // All request, dialog and adapter setup sits inside this branch and depends on the extras.
    if (bundle != null) {
      u_id = getIntent().getExtras().getString("u_id");
      t_id = getIntent().getExtras().getString("t_id");
      uid = getIntent().getExtras().getString("uid");
      ask_id = getIntent().getExtras().getString("ask_id");
      isAdopt = getIntent().getExtras().getBoolean("isAdopt");
      name = getIntent().getExtras().getString("name");
      askParams = new RequestParams("http://api.qaservice.example/UserAPP33/AskList/askInfo");
      askParams.setConnectTimeout(10000);
      askParams.addParameter("ask_id", ask_id);

      // mParams is kept and reused unchanged by every postRequest reload.
      mParams = new RequestParams("http://api.qaservice.example/UserAPP33/AskList/oneToOne");
      mParams.setConnectTimeout(10000);
      mParams.addParameter("ask_id", ask_id);
      if (!TextUtils.isEmpty(u_id)) {
        mParams.addParameter("u_id", u_id);
        z_id=u_id;
      }
      if (!TextUtils.isEmpty(t_id)) {
        mParams.addParameter("t_id", t_id);
        z_id=t_id;
      }
      if (!TextUtils.isEmpty(uid)) {
        // uid is sent under the same "u_id" key and, being checked last, also wins z_id.
        mParams.addParameter("u_id", uid);
        z_id=uid;
      }
      if (!id.equals(z_id)) {
        showBottom = true;
      }
      // Names longer than 5 characters are cut; "ABCDEFG" becomes "ABCDE...的回复".
      initTitles(name.length() > 5 ? name.substring(0, 5) + "...的回复" : name + "的回复", 0, 0);
      title_left.setOnClickListener(this);
      // The adopt button stays hidden until initQuestion shows it to the question's asker.
      title_right.setVisibility(View.GONE);
      title_right.setText("采纳");
      title_right.setTextColor(Color.parseColor("#ffffff"));
      title_right.setOnClickListener(this);
      // Avatar options give a 32dp circular, center-cropped image with a placeholder for both
      // loading and failure.
      mImageOptions = new ImageOptions.Builder()
          .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
          .setUseMemCache(true)
          .setFailureDrawableId(R.drawable.default_0)
          .setLoadingDrawableId(R.drawable.default_0)
          .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
          .setCircular(true)
          .setAutoRotate(true)
          .build();
      choiseDialog = new PhotoDialog(this);
      mAnswerInfo = new ArrayList<>();
      mAnswerPersonAdapter = new AnswerPersonAdapter(this, adapterInterface);

    }
  }

  @Override
  protected void initView() {
    question = (TextView) findViewById(R.id.answer_from_me_question);
    mListViewAd = (ScrollListView) findViewById(R.id.answer_from_me_lv);
    mGridView = (ScrollGridView) findViewById(R.id.answer_from_me_grid);
    ad_parent = (LinearLayout) findViewById(R.id.answer_from_me_parent);
    ad_window = (LinearLayout) findViewById(R.id.answer_from_me_window);
    editor = (LinearLayout) findViewById(R.id.answer_from_me_editor);
    yyTime = (TextView) findViewById(R.id.answer_from_me_yuyin_time);
    yy = (LinearLayout) findViewById(R.id.answer_from_me_yy);
    yuYin = (ImageView) findViewById(R.id.answer_from_me_yuyin);
    head = (ImageView) findViewById(R.id.answer_from_me_head);
    add = (TextView) findViewById(R.id.answer_from_me_add);
    send = (TextView) findViewById(R.id.answer_from_me_send);
    jianpan = (EditText) findViewById(R.id.answer_from_me_edit);
    recorderButton = (AudioRecorderButton) findViewById(R.id.answer_from_me_recorder);
    choise = (CheckedTextView) findViewById(R.id.answer_from_me_choise);
    yyRL = (RelativeLayout) findViewById(R.id.answer_from_me_yuyin_rl);
    headDetail = (RelativeLayout) findViewById(R.id.answer_from_me_head_detail);
    scroll = (ScrollView) findViewById(R.id.answer_from_me_scroll);
    mRefresh = (SwipeRefreshLayout) findViewById(R.id.answer_from_me_refresh);
    mListViewAd.setAdapter(mAnswerPersonAdapter);
    // Either flag hides the editor here; initQuestion shows it again for the asker of a question
    // that is not yet adopted.
    if (showBottom) editor.setVisibility(View.GONE);
    if (isAdopt) editor.setVisibility(View.GONE);
    addListener();
  }

  @Override
  protected void doLogicAfterInitView() {
    // The dialog is dismissed in postRequest's onFinished, which postAskInfo always chains into.
    showProgressDialog("正在加载中...", true);
    returnTop = true;
    postAskInfo();
  }

  private void addListener() {
    add.setOnClickListener(this);
    choise.setOnClickListener(this);
    title_left.setOnClickListener(this);
    title_right.setOnClickListener(this);
    send.setOnClickListener(this);
    // A pull-to-refresh reloads the list and jumps back to the top.
    mRefresh.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            returnTop = true;
            postRequest();
          }
        }
    );
    choiseDialog.setOnDialogItemListener(this);
    // Text replies are capped at 200 characters.
    jianpan.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
    jianpan.addTextChangedListener(getWatcher());
    // Delete and report by long press are only offered while the question is not adopted.
    if (!isAdopt) {
      mListViewAd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
          //设置删除和举报权限
          if (TextUtils.isEmpty(AnswerPersonActivity.this.id)) {
            // With no signed-in id the user can only report; the owner of an entry (id equals its
            // element_body_id) gets delete, and anyone else gets report.
            showReportDialog(position);
          } else if (AnswerPersonActivity.this.id.equals(mAnswerPersonAdapter.getItem(position).getElement_body_id())) {
            showDeleteDialog(position);
          } else {
            showReportDialog(position);
          }
          // Returning false does not consume the long press.
          return false;
        }
      });
    }
    recorderButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Below API 23 the permission is granted at install. Otherwise a missing grant sets the
        // "recored" flag and asks under request code 2, and recording does not start on this
        // press.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          recorderButton.prepareRecord();
        } else {
          if (ContextCompat.checkSelfPermission(AnswerPersonActivity.this, Manifest.permission.RECORD_AUDIO)
              != PackageManager.PERMISSION_GRANTED) {
            SharedPreferencesUtils.setParam(AnswerPersonActivity.this, "recored", true);
            ActivityCompat.requestPermissions(AnswerPersonActivity.this, new String[]{
                Manifest.permission.RECORD_AUDIO}, 2);
          } else {
            recorderButton.prepareRecord();
          }
        }
        // Times out after 80 s. Because the lock is not reference counted, the single release in
        // onPause frees it however many presses acquired it.
        wakeLock.acquire(80 * 1000);
        return false;
      }
    });
    recorderButton.setOnAudioFinishRecorderListener(mRecorderListener);
  }

  @NonNull private TextWatcher getWatcher() {
    // Keeps send and add mutually exclusive: send shows only while the box has text, and add shows
    // only while it is empty.
    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        send.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        add.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
  }

  //长按列表弹出举报或删除
  private void showReportDialog(final int position) {
    // The report flow ends in ReportActivity under request code 275; a RESULT_OK there reloads the
    // list from the top.
    DialogWhiteManager dialog = new DialogWhiteManager(AnswerPersonActivity.this);
    dialog.setOnlyButton("举报", "取消");
    dialog.showLoadingDialog("", "");
    dialog.setmLeftListener(new DialogWhiteManager.OnLeftClickListener() {
      @Override
      public void isOk() {
        Bundle bundle = new Bundle();
        bundle.putString("id", mAnswerPersonAdapter.getItem(position).getElement_id());
        String name = mAnswerPersonAdapter.getItem(position).getBody_name();
        if (name != null) {
          if (name.length() > 5) {
            // The author name in the report title is cut to 5 characters plus "...".
            name = name.substring(0, 5) + "...";
          }
          bundle.putString("title", "举报" + name + "的回答");
        }
        // reportCode is 2 for entries without a u_id and 1 otherwise.
        bundle.putInt("reportCode", TextUtils.isEmpty(mAnswerPersonAdapter.getItem(position).getU_id()) ? 2 : 1);
        startActivityForResult(ReportActivity.class, bundle, 275);
      }
    });
  }

  /**
   * Posts delAnswer with the session token, the question id and the entry's element_id; on "ok"
   * the list reloads from the top.
   */
  private void showDeleteDialog(final int position) {
    DialogWhiteManager dialog = new DialogWhiteManager(AnswerPersonActivity.this);
    dialog.setOnlyButton("删除", "取消");
    dialog.showLoadingDialog("", "");
    dialog.setmLeftListener(new DialogWhiteManager.OnLeftClickListener() {
      @Override
      public void isOk() {
        showProgressDialog("删除中", true);
        String token = (String) SharedPreferencesUtils.getParam(AnswerPersonActivity.this, "app_session_key", "");
        RequestParams params = new RequestParams("https://api.qaservice.example/UserAPP33/Answer/delAnswer");
        params.addParameter("token", token);
        params.addParameter("ask_id", ask_id);
        params.addParameter("element_id", mAnswerPersonAdapter.getItem(position).getElement_id());
        x.http().post(params, new Callback.CommonCallback<String>() {
          @Override
          public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) {
              // The server's message is toasted whatever the result; only "ok" triggers the
              // reload.
              mReturnResult = new Gson().fromJson(result, ReturnResult.class);
              Toast.makeText(AnswerPersonActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
              if ("ok".equals(mReturnResult.getResult())) {
                returnTop = true;
                postRequest();
              }
            }
          }

          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(AnswerPersonActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onCancelled(CancelledException cex) {

          }

          @Override
          public void onFinished() {
            // Runs after success and after error, so the "删除中" dialog never stays up.
            dismissProgressDialog();
          }
        });
      }
    });
  }

  /**
   * Restores the previously animating icon first. A tap on the row that is already playing stops
   * it; any other tap starts the animation and the sound and records the position. Example: row 2
   * plays, then row 2 is tapped, and playback resets; row 5 tapped instead switches the indicator
   * to row 5.
   */
  private void playVoice(ImageView yuyin, int position, String path) {
    if (mAnimView != null) {
      mAnimView.setImageResource(R.drawable.wifi3);
      mAnimView = null;
    }
    if (isPlaying && isPlayingItem == position) {
      resetVoice();
    } else {
      mAnimView = yuyin;
      mAnimView.setImageResource(R.drawable.yuyin_animation);
      final AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
      anim.start();
      MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // On natural completion the icon goes back to its static image and the state is reset,
          // so the next tap starts again.
          mAnimView.setImageResource(R.drawable.wifi3);
          resetVoice();
        }
      });
      isPlaying = true;
      isPlayingItem = position;
    }
  }

  /**
   * Clears both flags so that no position matches the toggle check in playVoice.
   */
  private void resetVoice() {
    isPlaying = false;
    isPlayingItem = -1;
    MediaManager.release();
  }

  //刷新回复
  private void postRequest() {
    // Parses the response as a JSON array of AnswerInfo and replaces the adapter's data. A parse
    // failure is caught and leaves the previous rows on screen.
    x.http().post(mParams, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
          Log.i("sss", "result:" + result);
          try {
            mAnswerInfo = new Gson().fromJson(result, new TypeToken<ArrayList<AnswerInfo>>() {
            }.getType());
            mAnswerPersonAdapter.setDatas(mAnswerInfo);
            if (returnTop) {
              scroll.smoothScrollTo(0, 0);
              returnTop = false;
            } else {
              // Message 1 scrolls the page to the bottom 500 ms later, so newly loaded replies
              // come into view.
              handler.sendEmptyMessageDelayed(1, 500);
            }
            // The reply area is revealed after the first successful load.
            if (ad_window.getVisibility() == View.GONE) ad_window.setVisibility(View.VISIBLE);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
      }

      @Override
      public void onCancelled(CancelledException cex) {
      }

      @Override
      public void onFinished() {
        // Runs on success, error and cancel alike, ending both the pull-to-refresh spinner and the
        // loading dialog.
        mRefresh.setRefreshing(false);
        dismissProgressDialog();
      }
    });
  }

  private void postAskInfo() {
    // The reply list is loaded from onFinished, so it still loads when the question request fails.
    x.http().post(askParams, new Callback.CommonCallback<String>() {
      @Override public void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
          mAskInfo = new Gson().fromJson(result, AskInfo.class);
          initQuestion(mAskInfo);
        }
      }

      @Override public void onError(Throwable ex, boolean isOnCallback) {

      }

      @Override public void onCancelled(CancelledException cex) {

      }

      @Override public void onFinished() {
        postRequest();
      }
    });
  }

  /**
   * The asker of an unadopted question (id equals the question's u_id) gets the adopt button and
   * the editor; everyone else has the button hidden. Media shown: voice if present, then images,
   * or else a video, or else no grid.
   */
  private void initQuestion(final AskInfo mAskInfo) {
    if (id.equals(mAskInfo.getU_id()) && !isAdopt) {
      title_right.setVisibility(View.VISIBLE);
      editor.setVisibility(View.VISIBLE);
    } else {
      title_right.setVisibility(View.GONE);
    }
    question.setVisibility(TextUtils.isEmpty(mAskInfo.getAsk_text()) ? View.GONE : View.VISIBLE);
    question.setText(Utils.getBase64(TextUtils.isEmpty(mAskInfo.getAsk_text()) ? "" : mAskInfo.getAsk_text()));
    if (mAskInfo.getAsk_voice() != null && !"".equals(mAskInfo.getAsk_voice())) {
      if (yy.getVisibility() == View.GONE) yy.setVisibility(View.VISIBLE);
      yyTime.setText(mAskInfo.getAsk_voice_length() + "S");
      ViewGroup.LayoutParams lp = yyRL.getLayoutParams();
      // Bar width grows linearly with the voice length in seconds; a length of "30" gives
      // mMinItemWidth plus half of mMaxItemWidth.
      lp.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * Float.parseFloat(mAskInfo.getAsk_voice_length()));
      yyRL.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Position -1 marks the question's own voice in the shared playback state.
          mAdapterInterface.showVoice(yuYin, mAskInfo.getAsk_voice_length(), mAskInfo.getAsk_voice(), -1);
        }
      });
    } else {
      yy.setVisibility(View.GONE);
    }
    if (mAskInfo.getAsk_images() != null && !"".equals(mAskInfo.getAsk_images())) {
      if (mGridView.getVisibility() == View.GONE) mGridView.setVisibility(View.VISIBLE);
      // ask_images is a comma-separated list of relative paths, each prefixed with the server
      // base; "a.jpg,b.jpg" gives two grid cells.
      String[] img = mAskInfo.getAsk_images().split(",");
      List<String> imgs = new ArrayList<>();
      for (int i = 0; i < img.length; i++) {
        imgs.add("http://api.qaservice.example/" + img[i]);
      }
      imgAdapter = new AnswerDetailImgAdapter(this, imgs, mAdapterInterface);
      mGridView.setAdapter(imgAdapter);
    } else if (mAskInfo.getAsk_video() != null && !"".equals(mAskInfo.getAsk_video())) {
      if (mGridView.getVisibility() == View.GONE) mGridView.setVisibility(View.VISIBLE);
      List<String> imgs = new ArrayList<>();
      imgs.add("http://api.qaservice.example/" + mAskInfo.getAsk_video());
      imgAdapter = new AnswerDetailImgAdapter(this, imgs, mAdapterInterface);
      mGridView.setAdapter(imgAdapter);
    } else mGridView.setVisibility(View.GONE);
    x.image().bind(head, "http://api.qaservice.example/" + mAskInfo.getHead_image(), mImageOptions);
    head.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mAdapterInterface.showImgHead("http://api.qaservice.example/" + mAskInfo.getHead_image());
      }
    });
    headDetail.setVisibility(View.VISIBLE);
  }

  /**
   * Messages come from the receiver (its "refresh" value) and from postRequest (1); any other
   * value is ignored.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          refreshMessage();
          break;
        case 1:
          scroll.fullScroll(View.FOCUS_DOWN);
          break;
        default:
          break;
      }
      return false;
    }
  });

  /**
   * Handed to the reply list adapter; of its callbacks only showImgHead and showVoice act here.
   */
  private AdapterInterface adapterInterface = new AdapterInterface() {
    @Override
    public void showImgHead(String imgPath) {
      ImgsPopupWindow pop = new ImgsPopupWindow(AnswerPersonActivity.this, Arrays.asList(imgPath), 0);
      pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showImgs(List<String> imgs, int position) {
    }

    @Override public void showVoice(ImageView yuyin, String length, String path, int position) {
      playVoice(yuyin, position, path);
    }

    @Override
    public void jump(String[] str, int position) {
    }
  };

  @Override
  protected void onEventClick(View v) {
    // A single handler serves every button registered in addListener and doLogicBeforeInitView.
    switch (v.getId()) {
      case R.id.answer_from_me_choise:
        changeButton();
        break;
      case R.id.answer_from_me_add:
        choiseDialog.showRecordingDialog("选择照片", Arrays.asList("从手机相册选择", "拍照", "取消"));
        break;
      case R.id.answer_from_me_send:
        sendAnswerMessage(TYPE_TEXT, null, 0);
        break;
      case R.id.title_left:
        finish();
        break;
      case R.id.title_right:
        adoptQuestion();
        break;
    }
  }

  /**
   * Checked means keyboard mode: the text box replaces the recorder. Send appears only with text
   * present, and add is hidden only in that same case.
   */
  private void changeButton() {
    choise.toggle();
    jianpan.setVisibility(choise.isChecked() ? View.VISIBLE : View.GONE);
    send.setVisibility(choise.isChecked() && !TextUtils.isEmpty(jianpan.getText()) ? View.VISIBLE : View.GONE);
    recorderButton.setVisibility(choise.isChecked() ? View.GONE : View.VISIBLE);
    add.setVisibility(choise.isChecked() && !TextUtils.isEmpty(jianpan.getText()) ? View.GONE : View.VISIBLE);
  }

  /**
   * The button is disabled for the length of the request so a second tap cannot post again. t_id
   * is preferred over u_id as the adopted party, and mAskInfo must already be loaded. On "ok" the
   * editor and the button disappear for good.
   */
  private void adoptQuestion() {
    showProgressDialog("采纳中...", true);
    title_right.setEnabled(false);
    RequestParams params = new RequestParams("https://api.qaservice.example/UserAPP33/Ask/adopt");
    params.addParameter("token", SharedPreferencesUtils.getParam(this, "app_session_key", ""));
    params.addParameter("ask_id", mAskInfo.getAsk_id());
    if (!TextUtils.isEmpty(t_id)) {
      params.addParameter("t_id", t_id);
    } else if (!TextUtils.isEmpty(u_id)) {
      params.addParameter("u_id", u_id);
    }
    x.http().post(params, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
          Log.i("aport", "--" + result);
          mReturnResult = new Gson().fromJson(result, ReturnResult.class);
          Toast.makeText(AnswerPersonActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
          if ("ok".equals(mReturnResult.getResult())) {
            editor.setVisibility(View.GONE);
            title_right.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {

      }

      @Override
      public void onCancelled(CancelledException cex) {

      }

      @Override
      public void onFinished() {
        // Re-enabled after every outcome; after a successful adoption the button is already
        // hidden.
        title_right.setEnabled(true);
        dismissProgressDialog();
      }
    });
  }

  @Override
  public void onItemClick(int position) {
    // Position 0 opens the gallery picker (273) and 1 the camera, asking for the camera permission
    // under code 1 if needed. Any other position, such as the cancel entry, only dismisses.
    switch (position) {
      case 0:
        startActivityForResult(ImgChoiseActivity.class, 273);
        break;
      case 1:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          startCanera();
        } else {
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
              != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
          } else {
            startCanera();
          }
        }
        break;
    }
    choiseDialog.dismissDialog();
  }

  private void startCanera() {
    // The chosen path is kept in mFilePath so onActivityResult can send the same file for request
    // 272.
    mFilePath = Utils.getImgPath();
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri photoUri = Uri.fromFile(new File(mFilePath));
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    startActivityForResult(intent, 272);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 1 opens the camera once the permission is granted. Code 2 only clears the "recored"
    // flag, so recording starts on the next long press. Only codes other than 1 reach super.
    if (requestCode == 1) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startCanera();
      } else {
        Toast.makeText(this, "您已禁用了相机权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
      }
    } else {
      if (requestCode == 2) {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if ((Boolean) SharedPreferencesUtils.getParam(this, "recored", true)) {
            SharedPreferencesUtils.setParam(this, "recored", false);
          }
        } else {
          Toast.makeText(this, "您已禁用了录音权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
        }
      }
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Serves the question header: its image grid, its voice and the avatar.
   */
  private AdapterInterface mAdapterInterface = new AdapterInterface() {
    @Override
    public void showImgHead(String imgPath) {
      ImgsPopupWindow pop = new ImgsPopupWindow(AnswerPersonActivity.this, Arrays.asList(imgPath), 0);
      pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showImgs(List<String> imgs, int position) {
      // An ".mp4" first entry opens the video player with that path; anything else opens the image
      // popup at the tapped position.
      if (imgs != null && imgs.size() > 0 && imgs.get(0).endsWith(".mp4")) {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", imgs.get(0));
        startActivity(VideoPlayerActivity.class, bundle);
      } else {
        ImgsPopupWindow pop = new ImgsPopupWindow(AnswerPersonActivity.this, imgs, position);
        pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
      }
    }

    @Override public void showVoice(ImageView yuyin, String length, String path, int position) {
      playVoice(yuyin, position, path);
    }

    @Override
    public void jump(String[] str, int position) {
    }
  };

  /**
   * Used when recording starts and on destroy so that playback never overlaps a recording.
   */
  private void stopVoice() {
    if (mAnimView != null) {
      mAnimView.setImageResource(R.drawable.wifi3);
      mAnimView = null;
    }
    if (isPlaying) resetVoice();
  }

  private AudioRecorderButton.OnAudioFinishRecorderListener mRecorderListener = new AudioRecorderButton.OnAudioFinishRecorderListener() {
    @Override
    public void onFinish(float seconds, String filePath) {
      // Seconds are truncated to whole numbers, so 3.8 s is sent as 3.
      sendAnswerMessage(TYPE_VOICE, filePath, (int) seconds);
    }

    @Override public void onStartRecord() {
      stopVoice();
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are only acted on for RESULT_OK; a cancelled camera or gallery screen sends nothing.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 272) {
        sendAnswerMessage(TYPE_IMAGES, mFilePath, 0);
      } else if (requestCode == 273) {
        // Each picked image is posted as its own request, all sharing commonCallback.
        final List<String> imgs = data.getStringArrayListExtra("imgs");
        for (int i = 0; i < imgs.size(); i++) {
          sendAnswerMessage(TYPE_IMAGES, imgs.get(i), 0);
        }
      } else if (requestCode == 275) {
        returnTop = true;
        postRequest();
      }
    }
  }

  private void sendAnswerMessage(String type, String filePath, int length) {
    // Does nothing until the question has loaded, since the recipient depends on its asker.
    if (mAskInfo == null) return;
    showProgressDialog("发送中...", false);
    String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
    // This local mParams shadows the field, so the list-reload request stays untouched.
    RequestParams mParams = new RequestParams(type.equals(TYPE_TEXT) ? "https://api.qaservice.example/UserAPP33/Answer/addText" :
        "https://api.qaservice.example/UserAPP33/Answer/addFile");
    mParams.setConnectTimeout(10000);
    mParams.addParameter("askid", ask_id);
    mParams.addParameter("token", token);
    // When the asker replies, the recipient comes from t_id and/or u_id; any other user sends
    // themself as zu_id.
    if (id.equals(mAskInfo.getU_id())) {
      if (!TextUtils.isEmpty(t_id)) {
        mParams.addParameter("zt_id", t_id);
      }
      if (!TextUtils.isEmpty(u_id)) {
        mParams.addParameter("zu_id", u_id);
      }
    } else {
      mParams.addParameter("zu_id", id);
    }
    if (type.equals(TYPE_TEXT)) {
      String content = jianpan.getText().toString().trim();
      // The box is cleared at once, and the text is kept in sendingText so onError can put it
      // back.
      jianpan.setText("");
      mParams.addParameter("content", content);
      sendingText = content;
    } else if (type.equals(TYPE_IMAGES)) {
      mParams.addParameter("type", "images");
      mParams.addParameter("voicelength", 0);
      // Images are sent as decoded bytes labelled image/jpeg with the local path as the file name,
      // while voice files go up as they are.
      mParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath), "image/jpeg", filePath);
    } else if (type.equals(TYPE_VOICE)) {
      mParams.addParameter("type", "voice");
      mParams.addParameter("voicelength", length);
      mParams.addBodyParameter("filename", new File(filePath));
    }
    x.http().post(mParams, commonCallback);
  }

  /**
   * Shared by all send types. "ok" reloads without setting returnTop, so the reload normally ends
   * scrolled to the bottom. The expired-session message opens the login dialog, and any other
   * message is toasted.
   */
  private Callback.CommonCallback<String> commonCallback = new Callback.CommonCallback<String>() {
    @Override
    public void onSuccess(String result) {
      if (!TextUtils.isEmpty(result)) {
        mReturnResult = new Gson().fromJson(result, ReturnResult.class);
        Log.i("sss", "result--" + result.toString());
        if ("ok".equals(mReturnResult.getResult())) {
          postRequest();
        } else if ("请重新登陆".equals(mReturnResult.getMsg())) {
          loginDialog();
        } else {
          Utils.showToast(AnswerPersonActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT);
        }
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      Toast.makeText(AnswerPersonActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
      if (sendingText != null) jianpan.setText(sendingText);
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {
      // Cleared here after onError has had the chance to restore it, so a later failure cannot
      // restore stale text.
      sendingText = null;
      dismissProgressDialog();
    }
  };



  @Override
  public void onPause() {
    super.onPause();
    // Also stops any recording wake lock that is still held when the screen leaves the foreground.
    wakeLock.release();
    MediaManager.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    MediaManager.resume();
  }

  @Override
  public void onDestroy() {
    // Matches the registration in doLogicBeforeInitView.
    unregisterReceiver(mReceiver);
    super.onDestroy();
    stopVoice();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // On each touch-down the soft keyboard is hidden when the touch is outside the focused
    // EditText, and the event is then dispatched normally.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (isShouldHideInput(v, ev)) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
      }
      return super.dispatchTouchEvent(ev);
    }
    // 必不可少，否则所有的组件都不会有TouchEvent了
    if (getWindow().superDispatchTouchEvent(ev)) {
      return true;
    }
    return onTouchEvent(ev);
  }

  /**
   * Compares only the vertical position against the view's window location. With the box at top
   * 1000 and height 100, a touch at y 1050 keeps the keyboard and one at y 900 hides it.
   * Non-EditText or null focus returns false.
   */
  public boolean isShouldHideInput(View v, MotionEvent event) {
    if (v != null && (v instanceof EditText)) {
      int[] leftTop = {0, 0};
      //获取输入框当前的location位置
      v.getLocationInWindow(leftTop);
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();
      if (event.getY() > top && event.getY() < bottom) {
        // 点击的是输入框区域，保留点击EditText的事件
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Offers a single button that opens LoginActivity.
   */
  private void loginDialog() {
    DialogWhiteManager dialog = new DialogWhiteManager(AnswerPersonActivity.this);
    dialog.setNullTypeButton("前去登录");
    dialog.showLoadingDialog("提示", "登录已过期，请重新登陆");
    dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
      @Override
      public void isOk() {
        startActivity(LoginActivity.class);
      }
    });
  }

  /**
   * Reads the stored MessageInfo rows for the signed-in user, newest id first, and looks only at
   * the newest. The list reloads when that message belongs to this question and its teacher or
   * user id equals z_id. If both ids match, two reloads are posted.
   */
  private void refreshMessage() {
    Log.i("msg", "refreshMessage--");
    DbManager mDbManager = x.getDb(MyAppliction.getDaoConfig());
    try {
      String msgId = (String) SharedPreferencesUtils.getParam(this, "u_id", "");
      List<MessageInfo> list = mDbManager.selector(MessageInfo.class).where("msgUId", "=", msgId).orderBy("id", true).findAll();
      if (list != null && list.size() > 0) {
        Log.i("msg", "msg--" + list.get(0));
        if (ask_id.equals(list.get(0).getAskId())) {
          if (list.get(0).getTeacherId() != null && z_id.equals(list.get(0).getTeacherId())) {
            postRequest();
          }
          if (list.get(0).getUserId() != null && z_id.equals(list.get(0).getUserId())) {
            postRequest();
          }
        }
      } else {
        Log.i("msg", "msg--false");
      }
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  /**
   * Forwards the "refresh" extra (0 when absent) to the handler, so 0 checks the stored messages
   * and 1 scrolls to the bottom.
   */
  public class MessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      int refresh = intent.getIntExtra("refresh", 0);
      handler.sendEmptyMessage(refresh);
    }
  }

  private PowerManager powerManager = null;
  private PowerManager.WakeLock wakeLock = null;

  /**
   * A dim-screen wake lock keeps the screen on, dimmed, while recording. With reference counting
   * off, one release undoes any number of acquire calls.
   */
  private void keepScreenOn() {
    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(
        PowerManager.SCREEN_DIM_WAKE_LOCK
        , "My Lock");
    wakeLock.setReferenceCounted(false);
  }
}

/*
 * Shows one question and its answers for the ask_id passed in the launch extras, and lets the user
 * play voice clips, view images or video, answer, report or delete. The two requests are built
 * once in doLogicBeforeInitView and reused; every onResume or pull-to-refresh calls postRequest,
 * which loads the question and, in its onFinished, always chains to postAnswerList. That second
 * request dismisses the progress dialog and the refresh spinner when it finishes. Voice playback
 * state (mAnimView, isPlaying, isPlayingItem) is shared by playVoice and the pause and destroy
 * callbacks, and MediaManager is released from each of them.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AnswerDetailAdapter;
import com.jalvavel.llniu.adapter.AnswerDetailImgAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskDetailInfo;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.MorePopupWindow;
import com.jalvavel.llniu.view.ScrollGridView;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements MorePopupWindow.OnDialogItemListener so that taps on the popup's items reach
 * onItemClick.
 */
public class AnswerDetailActivity extends BaseActivity implements MorePopupWindow.OnDialogItemListener {
    private ScrollListView mListViewAd;// listView
    private TextView question, answerNum, time, anwsered, yyTime;// 问题， 回答数，
    // 提问时间
    private LinearLayout ad_parent, ad_window, yy;
    private RelativeLayout imAnswer, yyRL;
    private ScrollGridView mGridView;
    private RequestParams mParams, askParams;
    private AnswerDetailImgAdapter imgAdapter;
    private AnswerDetailAdapter adAdapter;
    private AskInfo mAskInfo;
    private ReturnResult mReturnResult;
    private List<AskDetailInfo> mAskDetailInfo;
    private String ask_id, name;
    /**
     * isPlayingItem is the position of the clip now playing, or -1. The question's own voice also
     * plays as position -1, so isPlaying must be read with it to tell "idle" from "question voice
     * playing".
     */
    private int answered, isPlayingItem = -1;
    private ImageView mAnimView, yuYin;
    /**
     * isAdopt turns true once any loaded answer is marked best, and nothing shown resets it.
     * getBundle forwards it to the answer screen.
     */
    private boolean isPlaying, isAdopt;
    private ScrollView scroll;
    private SwipeRefreshLayout mRefresh;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_anwser_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // With no extras, ask_id stays null and answered stays 0, so both requests are sent
        // without a real id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ask_id = bundle.getString("ask_id");
            answered = bundle.getInt("answered");
        }

        // Both requests are built once here with the same ask_id and reused on every refresh, so
        // ask_id must be set before this point.
        mParams = new RequestParams("http://api.example/UserAPP33/AskList/answerList");
        mParams.setConnectTimeout(10 * 1000);
        mParams.addParameter("ask_id", ask_id);

        askParams = new RequestParams("http://api.example/UserAPP33/AskList/askInfo");
        askParams.setConnectTimeout(10 * 1000);
        askParams.addParameter("ask_id", ask_id);

        // The report button is made visible and then hidden right away; initQuestion decides
        // whether to show it once the question's owner is known.
        initTitles("的提问", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("举报");
        title_right.setTextColor(Color.parseColor("#ffffff"));
        title_right.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
        mAskDetailInfo = new ArrayList<>();
        // Answer rows get adapterInterface, while the question's own media uses mAdapterInterface,
        // which handles jump and showImgs differently.
        adAdapter = new AnswerDetailAdapter(this, adapterInterface);
        popupMore = new MorePopupWindow(this);
        popupMore.setOnDialogItemListener(this);
    }

    @Override
    protected void initView() {
        question = (TextView) findViewById(R.id.id_ad_question);
        answerNum = (TextView) findViewById(R.id.id_ad_anwser_num);
        time = (TextView) findViewById(R.id.id_ad_time);
        anwsered = (TextView) findViewById(R.id.id_ad_anwsered);
        mListViewAd = (ScrollListView) findViewById(R.id.id_ad_lv);
        imAnswer = (RelativeLayout) findViewById(R.id.id_ad_anwser);
        mGridView = (ScrollGridView) findViewById(R.id.id_ad_grid);
        ad_parent = (LinearLayout) findViewById(R.id.ad_parent);
        ad_window = (LinearLayout) findViewById(R.id.ad_window);
        yyTime = (TextView) findViewById(R.id.id_ad_yuyin_time);
        yy = (LinearLayout) findViewById(R.id.id_ad_yy);
        yuYin = (ImageView) findViewById(R.id.id_ad_yuyin);
        yyRL = (RelativeLayout) findViewById(R.id.id_ad_yuyin_rl);
        scroll = (ScrollView) findViewById(R.id.id_ad_scroll);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_ad_refresh);
        mListViewAd.setAdapter(adAdapter);
        imAnswer.setOnClickListener(this);
        // This is only the first label: answered 0 gives "我来回答", anything else gives "继续回答".
        // postAnswerList overwrites it from the real answer list.
        anwsered.setText(answered == 0 ? "我来回答" : "继续回答");
        // An empty stored session key is treated as logged out, so the answer button is hidden.
        if("".equals((String) SharedPreferencesUtils.getParam(this, "app_session_key", "")) ) {
            imAnswer.setVisibility(View.GONE);
        }
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                postRequest();
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        // The dialog shown here is dismissed only in postAnswerList's onFinished. Loading itself
        // starts from onResume, which runs after this.
        showProgressDialog("正在加载中...", true);
    }

    private void postRequest() {
        // onFinished runs after success, error or cancel alike, so the answer list is still loaded
        // when the question request fails.
        x.http().post(askParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // A malformed body throws out of this callback, because unlike postAnswerList
                    // nothing here catches it.
                    mAskInfo = new Gson().fromJson(result, AskInfo.class);
                    initQuestion(mAskInfo);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                postAnswerList();
            }

        });
    }

    private void postAnswerList() {
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Log.i("sss", "sss" + result);
                        mAskDetailInfo = new Gson().fromJson(result,
                                new TypeToken<ArrayList<AskDetailInfo>>() {
                                }.getType());
                        // Best answers are moved to the front, the rest keep server order. For
                        // example, [A, B(best), C] becomes [B, A, C]. If several are marked best,
                        // the last one found ends up first.
                        ArrayList<AskDetailInfo> mDatas = new ArrayList<>();
                        // The label is reset first, then switched to "继续回答" if any answer's u_id
                        // equals the stored u_id, so it reflects only this response.
                        anwsered.setText("我来回答");
                        for (AskDetailInfo info : mAskDetailInfo) {
                            if (("1").equals(info.getBest_answer())) {
                                mDatas.add(0, info);
                                imAnswer.setVisibility(View.GONE);
                                isAdopt=true;
                            } else {
                                mDatas.add(info);
                            }
                            //判断是否回答过
                            if(info.getU_id()!=null&&info.getU_id().equals((String) SharedPreferencesUtils.getParam(AnswerDetailActivity.this, "u_id", "")))
                                anwsered.setText("继续回答");
                        }
                        adAdapter.setDatas(mDatas);
                        // Jumps back to the top after each reload, which also covers
                        // pull-to-refresh.
                        scroll.smoothScrollTo(0,0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Ends both the first load's dialog and a pull-to-refresh spinner, whichever
                // started the chain.
                dismissProgressDialog();
                mRefresh.setRefreshing(false);
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the static icon and drops the reference so a later completion or tap does not
        // animate a view that is off screen.
        if (mAnimView != null) {
            // 停止的时候 将动画设置为初始状态
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        // Both branches release the player; only the playing branch also clears the play state so
        // the next tap starts fresh.
        if (isPlaying) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
        } else {
            MediaManager.release();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so an answer posted on AnswerPersonActivity appears when this
        // screen comes back.
        MediaManager.resume();
        postRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    /**
     * Toggle player for the question and the answer rows. The previously animated icon is always
     * reset first. Tapping the same position while it plays stops it; any other tap starts the new
     * clip. For example, if item 2 is playing and item 3 is tapped, item 2's icon resets, the else
     * branch runs and isPlayingItem becomes 3.
     */
    private void playVoice(final ImageView yuyin, String path, final int position) {
        // 如果正在播放,停止播放,且停止响应动画
        if (mAnimView != null) {
            // 停止的时候 将动画设置为初始状态
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }

        if (isPlaying && isPlayingItem == position) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
        } else {
            mAnimView = yuyin;
            mAnimView.setImageResource(R.drawable.yuyin_animation);
            // 执行语音播放的动画
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // This uses whatever mAnimView holds when playback ends, which is the view of
                    // the clip that just finished unless another tap has replaced it.
                    mAnimView.setImageResource(R.drawable.wifi3);
                    isPlaying = false;
                    isPlayingItem = -1;
                    MediaManager.release();
                }
            });
            isPlaying = true;
            isPlayingItem = position;
        }
    }

    /**
     * Fills the question header. If the current user asked the question, the answer button is
     * hidden; otherwise the report button is shown. Names longer than five characters are cut, so
     * "abcdefg" gives "abcde...的提问".
     */
    private void initQuestion(final AskInfo mAskInfo) {

        // Throws if the question has no u_id, because equals is called on it.
        if (mAskInfo.getU_id().equals((String) SharedPreferencesUtils.getParam(AnswerDetailActivity.this, "u_id", ""))) {
            imAnswer.setVisibility(View.GONE);
            if("".equals((String) SharedPreferencesUtils.getParam(this, "app_session_key", "")))
                title_right.setVisibility(View.VISIBLE);
        } else {
            title_right.setVisibility(View.VISIBLE);
        }

        title_name.setText(mAskInfo.getUser_name().length() > 5 ? mAskInfo
                .getUser_name().substring(0, 5)
                + "...的提问" : mAskInfo.getUser_name() + "的提问");
        answerNum.setText(mAskInfo.getAnswer_count());
        try {
            // ask_time is parsed as seconds and compared with the current time in seconds. A value
            // that cannot be parsed leaves the time text unchanged.
            time.setText(Utils.translateDate(Long.parseLong(mAskInfo.getAsk_time()),
                    System.currentTimeMillis() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }

        question.setVisibility(TextUtils.isEmpty(mAskInfo.getAsk_text()) ? View.GONE : View.VISIBLE);
        question.setText(TextUtils.isEmpty(mAskInfo.getAsk_text()) ? "" : Utils.getBase64(mAskInfo.getAsk_text()));
        if (TextUtils.isEmpty(mAskInfo.getAsk_voice()))
            yy.setVisibility(View.GONE);
        else {
            // Visibility is set both ways here because a refresh may turn a hidden section on
            // again.
            if (yy.getVisibility() == View.GONE)
                yy.setVisibility(View.VISIBLE);
            yyTime.setText(mAskInfo.getAsk_voice_length() + "S");
            ViewGroup.LayoutParams lp = yyRL.getLayoutParams();
            // The width grows linearly with clip length: mMinItemWidth plus one sixtieth of
            // mMaxItemWidth per second. For example, min 100, max 600 and 30 s gives 100 + 10 × 30
            // = 400. A length that is not a number throws.
            lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f)
                    * Float.parseFloat(mAskInfo.getAsk_voice_length()));
            yyRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position -1 marks the question's own clip, so a second tap on it stops
                    // playback in playVoice.
                    mAdapterInterface.showVoice(yuYin, mAskInfo.getAsk_voice_length(),
                            mAskInfo.getAsk_voice(), -1);
                }
            });
        }

        // Images win over video: the video is shown only when there are no images, and then as a
        // single grid entry.
        if (TextUtils.isEmpty(mAskInfo.getAsk_images())) {
            if (mAskInfo.getAsk_video() == null || "".equals(mAskInfo.getAsk_video()))
                mGridView.setVisibility(View.GONE);
            else {
                if (mGridView.getVisibility() == View.GONE)
                    mGridView.setVisibility(View.VISIBLE);
                List<String> imgs = new ArrayList<>();
                imgs.add("http://api.example/" + mAskInfo.getAsk_video());
                imgAdapter = new AnswerDetailImgAdapter(this, imgs, mAdapterInterface);
                mGridView.setAdapter(imgAdapter);
            }
        } else {
            if (mGridView.getVisibility() == View.GONE)
                mGridView.setVisibility(View.VISIBLE);
            // Images arrive as comma-separated relative paths, and each one gets the host prefix,
            // so "a.jpg,b.jpg" gives two grid entries.
            String[] img = mAskInfo.getAsk_images().split(",");
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < img.length; i++) {
                imgs.add("http://api.example/" + img[i]);
            }
            imgAdapter = new AnswerDetailImgAdapter(this, imgs, mAdapterInterface);
            mGridView.setAdapter(imgAdapter);
        }

        if (ad_window.getVisibility() == View.GONE)
            ad_window.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks for answer rows. jump opens the answerer's screen with str[0] to str[3] as u_id,
     * t_id, uid and name, so the adapter must pass at least four entries. It does nothing until
     * the question has loaded.
     */
    private AdapterInterface adapterInterface = new AdapterInterface() {

        @Override
        public void showImgHead(String imgPath) {
            ImgsPopupWindow imgsPopupWindow = new ImgsPopupWindow(
                    AnswerDetailActivity.this, Arrays.asList(imgPath), 0);
            imgsPopupWindow.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path,
                              int position) {
            playVoice(yuyin, path, position);
        }

        @Override
        public void jump(String[] str, int position) {
            if (mAskInfo == null) return;
            startActivity(AnswerPersonActivity.class, getBundle(str[0], str[1], str[2], str[3], mAskInfo
                    .getAsk_id()));

        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            ImgsPopupWindow imgsPopupWindow = new ImgsPopupWindow(
                    AnswerDetailActivity.this, imgs, position);
            imgsPopupWindow.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Callbacks for the question's own media. showImgs sends a first entry ending in ".mp4", which
     * is the video entry initQuestion builds, to the video player instead of the image popup.
     */
    private AdapterInterface mAdapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String imgPath) {
            ImgsPopupWindow imgsPopupWindow = new ImgsPopupWindow(
                    AnswerDetailActivity.this, Arrays.asList(imgPath), 0);
            imgsPopupWindow.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path,
                              int position) {
            playVoice(yuyin, path, position);
        }

        @Override
        public void jump(String[] str, int position) {

        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            if (imgs != null && imgs.size() > 0 && imgs.get(0).endsWith(".mp4")) {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", imgs.get(0));
                startActivity(VideoPlayerActivity.class, bundle);
            } else {
                ImgsPopupWindow imgsPopupWindow = new ImgsPopupWindow(
                        AnswerDetailActivity.this, imgs, position);
                imgsPopupWindow.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
            }
        }
    };

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            // Opens the answer screen as the current user, passing the stored u_id as "uid", "我"
            // as the name, and null for u_id and t_id.
            case R.id.id_ad_anwser:
                if (mAskInfo == null) return;
                startActivity(AnswerPersonActivity.class, getBundle(null, null,
                        (String) SharedPreferencesUtils.getParam(this, "u_id", ""), "我",
                        mAskInfo.getAsk_id()));
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                reportQuestion();
                break;
        }
    }

    private MorePopupWindow popupMore;

    private void showMore() {
        popupMore.showPopup(title_right);
    }

    @Override
    public void onItemClick(String key) {
        // The keys must match the popup's item text exactly; the popup is dismissed whatever was
        // chosen.
        switch (key) {
            case "举报":
                reportQuestion();
                break;
            case "删除":
                deleteAsk();
                break;
        }
        popupMore.dismiss();
    }

    /**
     * reportCode 0 marks the report as being about a question. This needs mAskInfo to be loaded,
     * or it throws. The title is cut like the screen title and left out if the name is null.
     */
    private void reportQuestion() {
        Bundle bundle = new Bundle();
        bundle.putInt("reportCode", 0);
        bundle.putString("id", mAskInfo.getAsk_id());
        String name = mAskInfo.getUser_name();
        if (name != null) {
            if (name.length() > 5)
                name = name.substring(0, 5) + "...";
            bundle.putString("title", "举报" + name + "的提问");
        }
        startActivityForResult(ReportActivity.class, bundle, 0x113);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed report closes this screen; 0x113 must match the request code used in
        // reportQuestion.
        if (resultCode == RESULT_OK && requestCode == 0x113) {
            finish();
        }
    }

    /**
     * Deletes the question with the stored session token. The screen closes with RESULT_OK only
     * when the result is "ok" and the message equals "删除成功"; any other reply only shows its
     * message.
     */
    private void deleteAsk() {
        showProgressDialog("删除中", true);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("http://api.example/UserAPP33/Answer/delAsk");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("token", token);
        params.addParameter("ask_id", mAskInfo.getAsk_id());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                    Toast.makeText(AnswerDetailActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    if ("ok".equals(mReturnResult.getResult()) && "删除成功".equals(mReturnResult.getMsg())) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AnswerDetailActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds the extras for AnswerPersonActivity. Any argument may be null, and isAdopt is added
     * so the next screen knows whether a best answer already exists.
     */
    public Bundle getBundle(String u_id, String t_id, String uid,
                                    String name, String ask_id) {
        Bundle bundle = new Bundle();
        bundle.putString("u_id", u_id);
        bundle.putString("t_id", t_id);
        bundle.putString("uid", uid);
        bundle.putString("name", name);
        bundle.putString("ask_id", ask_id);
        bundle.putBoolean("isAdopt",isAdopt);
        return bundle;
    }

}

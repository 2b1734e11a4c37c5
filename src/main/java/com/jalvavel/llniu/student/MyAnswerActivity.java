/*
 * Shows the answers the signed-in user has given. The POST request carrying the stored session
 * token is built before the views; once they exist, the JSON array reply is turned into AskInfo
 * items for MyAnswerAdapter, with a placeholder text when the list is empty. The adapter calls
 * back through AdapterInterface to open image popups, play a voice clip or open
 * AnswerDetailActivity. Voice playback state lives in mAnimView, isPlaying and isPlayingItem,
 * shared by playVoice, its completion listener and onPause, so only one row animates at a time.
 */
package com.jalvavel.llniu.student;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.MyAnswerAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyAnswerActivity extends BaseActivity implements AdapterInterface {

    private RequestParams mParams;
    private List<AskInfo> mAskList;
    private ListView mListView;
    private MyAnswerAdapter adapter;
    private LinearLayout cd_parsent;
    private TextView mDefault;
    /**
     * Icon of the row whose voice animation is running, or null.
     */
    private ImageView mAnimView;
    private boolean isPlaying;
    /**
     * Position of the playing row, -1 when nothing plays; playVoice compares it to recognize a
     * second tap on the same row.
     */
    private int isPlayingItem=-1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_answer);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("我的回答",0,0);
        title_left.setOnClickListener(this);
        mParams = new RequestParams("http://app.tutoring.example/UserAPP33/Answer/index");
        mParams.setConnectTimeout(10000);
        // Session token saved under "app_session_key"; sent as an empty string when absent.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams.addParameter("token",token);
        mAskList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        cd_parsent = (LinearLayout) findViewById(R.id.cd_parsent);
        mDefault = (TextView) findViewById(R.id.my_answer_default);
        mListView = (ListView) findViewById(R.id.my_answer_lv);
        adapter = new MyAnswerAdapter(this,this);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        showProgressDialog("正在加载...",true);
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("sss",result);
                    try {
                        // The body is read as a JSON array of AskInfo; a parse failure is caught
                        // and logged, leaving the list empty and the adapter untouched.
                        mAskList = new Gson().fromJson(result,new TypeToken<ArrayList<AskInfo>>(){}.getType());
                        // An empty array swaps the list for the default text; the adapter still
                        // receives the empty list.
                        if (mAskList.size() <=0) {
                            mDefault.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        adapter.setDatas(mAskList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors show nothing; the progress dialog is closed in onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public void showImgHead(String imgPath) {
        // A single head image is shown as a one-item list starting at index 0.
        ImgsPopupWindow pop = new ImgsPopupWindow(this, Arrays.asList(imgPath),0);
        pop.showAtLocation(cd_parsent,Gravity.CENTER,0,0);
    }

    @Override
    public void showVoice(ImageView yuyin, String length, String path,int position) {
        playVoice(yuyin, path,position);
    }

    @Override
    public void jump(String[] values, int position) {
        Bundle bundle = new Bundle();
        // The id comes from the adapter row at position, and answered 1 is passed along with it.
        bundle.putString("ask_id",adapter.getItem(position).getAsk_id());
        bundle.putInt("answered",1);
        startActivity(AnswerDetailActivity.class,bundle);
    }

    // 查看大图
    @Override
    public void showImgs(List<String> imgs, int position) {
        ImgsPopupWindow pop = new ImgsPopupWindow(this, imgs,position);
        pop.showAtLocation(cd_parsent,Gravity.CENTER,0,0);
    }

    /**
     * 播放语音
     * @param yuyin
     * @param path
     * @param position
     */
    private void playVoice(ImageView yuyin, String path,int position) {
        //播放动画,如果现在有动画在播放，停止它
        if(mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        // A second tap on the row that is playing stops it. For example, tapping row 2 twice plays
        // then stops, while tapping row 2 then row 5 moves the animation to row 5.
        if (isPlaying && isPlayingItem == position) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
        }else {
            // 动画显示
            mAnimView = yuyin;
            //播放动画
            mAnimView.setImageResource(R.drawable.yuyin_animation);
            // The yuyin_animation resource must be an AnimationDrawable for this cast.
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            //第一次播放或者要播放内容不同了
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mAnimView.setImageResource(R.drawable.wifi3);
                    isPlaying = false;
                    isPlayingItem = -1;
                    MediaManager.release();
                }
            });

            // Recorded after playSound is called, so the next tap on this row stops it.
            isPlaying = true;
            isPlayingItem = position;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止播放
        if(mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
        }
    }
}

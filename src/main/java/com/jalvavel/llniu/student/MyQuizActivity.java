/*
 * Lists the user's own questions and lets each be opened, deleted or have its voice clip played.
 * On start the token is posted to the list endpoint, and the JSON array is parsed into AskInfo
 * objects and handed to the adapter; an empty result swaps the list for a hint. Each row has a
 * swipe menu with one delete item, which posts the question id and drops the row on success.
 * Tapping a row, or the adapter's jump callback, opens AnswerDetailActivity for a result, and
 * RESULT_OK reloads the list. Voice playback goes through MediaManager, and isPlaying,
 * isPlayingItem and mAnimView keep only one clip and one animation active; onPause stops both.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.MyAskAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的提问
 *
 */
public class MyQuizActivity extends BaseActivity implements AdapterInterface {

    /**
     * 请求参数
     */
    private RequestParams mParams;
    /**
     * 加载数据
     */
    private List<AskInfo> mAskList;
    /**
     * 列表
     */
    private SwipeMenuListView mListView;
    /**
     * 适配器
     */
    private MyAskAdapter adapter;
    /**
     * 无提问提示
     */
    private TextView mDefault;
    /**
     * 删除返回的数据
     */
    private ReturnResult mReturnResult;
    private ImageView mAnimView; // 语音播放动画
    private boolean isPlaying; // 判断是否正在播放
    /**
     * Row position of the clip now playing, or -1 when none is playing.
     */
    private int isPlayingItem = -1;
    private LinearLayout askParsent; //最大布局

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_quiz);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("我的提问", 0, 0);
        title_left.setOnClickListener(this);
        // Built once here and reused by every postRequest call, including the reloads after
        // returning from the detail screen.
        mParams = new RequestParams("http://app.example/UserAPP33/Ask/index");
        mParams.setConnectTimeout(10000);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams.addParameter("token", token);

    }

    @Override
    protected void initView() {
        askParsent = (LinearLayout) findViewById(R.id.my_ask_parsent);
        mDefault = (TextView) findViewById(R.id.my_ask_default);
        mListView = (SwipeMenuListView) findViewById(R.id.my_ask_lv);
        // The activity is passed twice. It also implements AdapterInterface, whose methods below
        // handle the rows' image, voice and jump callbacks.
        adapter = new MyAskAdapter(this, this);
        mListView.setAdapter(adapter);
        initMenu();
    }

    @Override
    protected void doLogicAfterInitView() {
        showProgressDialog("正在加载...", true);
        postRequest();
    }

    private void postRequest() {
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false tells xUtils not to trust any cached copy, so onSuccess still
                // receives the network response.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    Log.i("sss", s);
                    try {
                        Gson gson = new Gson();
                        // A TypeToken is needed because the generic ArrayList<AskInfo> type is
                        // erased at runtime.
                        mAskList = gson.fromJson(s, new TypeToken<ArrayList<AskInfo>>() {
                        }.getType());
                        // An empty array hides the list and shows the default hint; the adapter
                        // still receives the empty list.
                        if (mAskList.size() <= 0) {
                            mDefault.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        adapter.setDatas(mAskList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors are silent here; the progress dialog still closes in onFinished.
            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs for success, error and cancel, so the loading dialog shown before the first
                // request is always dismissed.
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

    /**
     * 实现滑动删除功能
     */
    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(MyQuizActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        mListView.setMenuCreator(creator);
        //设置监听事件
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button.
                switch (index) {
                    case 0:
                        deleteAsk(position);
                        break;
                }
                // Returning false lets the library close the swipe menu after the click.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // Sends the row's question id with answered set to 1. Request code 0 is not
                // checked later; onActivityResult looks only at the result code.
                bundle.putString("ask_id", adapter.getItem(i).getAsk_id());
                bundle.putInt("answered", 1);
                startActivityForResult(AnswerDetailActivity.class, bundle, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_OK causes a full reload through the shared mParams.
        if (resultCode == RESULT_OK) {
            postRequest();
        }
    }

    /**
     * 删除提问
     */
    private void deleteAsk(final int position) {
        showProgressDialog("删除中", true);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("http://app.example/UserAPP33/Answer/delAsk");
        params.addParameter("token", token);
        // The id is read from the adapter row at the swiped position when the request is built.
        params.addParameter("ask_id", adapter.getItem(position).getAsk_id());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    mReturnResult = new Gson().fromJson(s, ReturnResult.class);
                    Toast.makeText(MyQuizActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    // The row is removed only when the result is "ok" and the message matches the
                    // exact success text. Otherwise the toast shows the message and the list is
                    // unchanged.
                    if ("ok".equals(mReturnResult.getResult())) {
                        if ("删除成功".equals(mReturnResult.getMsg())) {
                            // Removes by the position captured at swipe time from the list last
                            // given to the adapter, then pushes that list back to refresh the
                            // rows.
                            mAskList.remove(position); // 移除选中的提问
                            adapter.setDatas(mAskList);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    private int dp2px(int dp) {
        // Scales by display density; for example, 90 dp at density 2.0 gives 180 px, and the cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void showImgHead(String imgPath) {

    }

    @Override
    public void showVoice(ImageView yuyin, String length,String path, int position) {
        // The clip length is ignored; only the path and row position are used.
        playVoice(yuyin,path, position);
    }

    @Override
    public void jump(String[] str, int position) {
        Bundle bundle = new Bundle();
        // Same extras as a row tap, except the id String is stored with putSerializable; the str
        // array is unused.
        bundle.putSerializable("ask_id", adapter.getItem(position).getAsk_id());
        bundle.putInt("answered", 1);
        startActivityForResult(AnswerDetailActivity.class, bundle, 0);
    }

    @Override
    public void showImgs(List<String> imgs, int position) {
        ImgsPopupWindow pop = new ImgsPopupWindow(this, imgs, position);
        // The popup is centered over the root layout and starts at the tapped image's position.
        pop.showAtLocation(askParsent, Gravity.CENTER, 0, 0);
    }

    /**
     * 播放语音
     *
     * @param imageView
     * @param path
     */
    private void playVoice(ImageView imageView, String path, int position) {
        // Whichever branch follows, the previously animated row goes back to the static icon
        // first, so at most one row animates.
        if (null != mAnimView) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        // A second tap on the row that is playing stops playback. A tap on any other row starts
        // that row's clip in the else branch.
        if (isPlaying && isPlayingItem == position) { // 正在播放
            isPlaying = false;
            isPlayingItem = -1;
            // 停止播放
            MediaManager.release();
        } else {
            mAnimView = imageView;
            mAnimView.setImageResource(R.drawable.yuyin_animation); // 播放语音动画
            // getDrawable returns the animation just set, and it is started so its frames run
            // while the clip plays.
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Natural end of the clip: resets the icon and both flags, so the next tap on
                    // the same row starts playback again instead of stopping it.
                    mAnimView.setImageResource(R.drawable.wifi3);
                    isPlaying = false;
                    isPlayingItem = -1;
                    MediaManager.release();
                }
            });
            // The flags are set after playSound is called and mark this row as the one now
            // playing.
            isPlaying = true;
            isPlayingItem = position;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the icon and stops any clip, so audio does not continue in the
        // background.
        if (null != mAnimView) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying) {
            isPlaying = false;
            isPlayingItem = -1;
            // 停止播放
            MediaManager.release();
        }
    }
}

/*
 * Shows one filtered page of the student question list, loaded from the AskList service a page at
 * a time, and plays a row's voice recording when it is tapped. The title given to newInstance
 * picks the ask_state filter, which onCreateView puts on the shared request params. postRequest
 * sends those params with the page number in index. Its callback replaces the adapter's rows or
 * appends to them, depending on isLoadMore. Pull to refresh resets index to 1 and reaching the
 * bottom of the list advances it. playVoice, stopVoice, the scroll listener and the lifecycle
 * methods share the playback state in isPlaying, isPlayingItem and mAnimView.
 */
package com.jalvavel.llniu.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AnswerAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.student.AdapterInterface;
import com.jalvavel.llniu.student.AnswerDetailActivity;
import com.jalvavel.llniu.student.AnswerPersonActivity;
import com.jalvavel.llniu.student.LoginActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Student端 答疑Fragment 全部... 未解决... 已解决...
 */
public class AnswerFilterFragment extends BaseFragment {

    /**
     * Argument key for the tab title; the title text itself picks the filter in onCreateView.
     */
    public static final String BUNDLE_TITLE = "title";
    private String mTitle;
    private View mView;

    private ListView mListViewAnswer;
    private AnswerAdapter mAnswerAdapter;
    private SwipeRefreshLayout mRefresh;
    private TextView mDefaut;
    private List<AskInfo> mAskList;
    private RequestParams mParams;
    /**
     * Adapter position of the row whose voice is playing, or -1 when none is.
     */
    private int isPlayingItem = -1;
    private boolean isPlaying;
    /**
     * Icon of the playing row, set back to the still wifi3 image when playback stops or another
     * row starts.
     */
    private ImageView mAnimView;

    private static Context toContext;
    private LinearLayout answer_parent;

    /**
     * Set when the last response held fewer than ten rows, which stops the scroll listener from
     * asking for another page.
     */
    private boolean isEnd;
    /**
     * False means the next response replaces the rows and shows or hides the default text; that
     * response then sets it true so later pages are appended.
     */
    private boolean isLoadMore;
    /**
     * One-based page number sent as "p"; pull to refresh resets it to 1 and reaching the bottom
     * adds 1.
     */
    private int index = 1;
    /**
     * List height taken once after the first layout, compared with the last child's bottom to tell
     * that the list is scrolled fully down.
     */
    private int mListViewHeight;
    private String token;
    /**
     * 0 makes doLogicAfterInitView show the loading dialog and any other value skips it; it starts
     * at 0, the unsolved tab sets -1, and jump sets 0 again.
     */
    private int showDialog;

    /**
     * Keeps the context in a static field and the title in the arguments, where onCreateView reads
     * it back.
     */
    public static AnswerFilterFragment newInstance(String title, Context context) {
        toContext = context;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        AnswerFilterFragment fragment = new AnswerFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
            token = (String) SharedPreferencesUtils.getParam(getActivity(), "app_session_key", "");
            // The filter is added to these params once here; postRequest only adds the page number
            // on each call.
            mParams = new RequestParams("http://api.example/UserAPP33/AskList/index");
            mParams.setConnectTimeout(10000);
            // "全部" adds no ask_state, so the request is unfiltered; unsolved sends 1, solved sends
            // 2, and any other title also sends no filter.
            if ("全部".equals(mTitle)) {
                //全部
            } else if ("未解决".equals(mTitle)) {
                //未解决
                showDialog = -1;
                mParams.addParameter("ask_state", 1);
            } else if ("已解决".equals(mTitle)) {
                //已解决
                mParams.addParameter("ask_state", 2);
            }
        }
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        return mView;
    }

    @Override
    protected void doLogicBeforeInitView() {
        mAskList = new ArrayList<>();
        // The adapter must exist before initView attaches it to the list.
        mAnswerAdapter = new AnswerAdapter(getActivity(), mAdapterInterface);
        index = 1;
        isLoadMore = false;
    }

    @Override
    protected void initView() {
        mListViewAnswer = (ListView) mView.findViewById(R.id.fragment_list_list);
        mRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.fragment_list_refresh);
        answer_parent = (LinearLayout) mView.findViewById(R.id.fragment_list_parent);
        mDefaut = (TextView) mView.findViewById(R.id.fragment_list_default);
        mListViewAnswer.setAdapter(mAnswerAdapter);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh goes back to page 1 and clears isLoadMore so the response
                // replaces the rows instead of adding to them.
                index = 1;
                isLoadMore = false;
                postRequest();
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        loadMoreData();
        if (showDialog == 0) {
            showProgressDialog("正在加载中...", true);
        }
        showDialog = -1;
        index = 1;
        isLoadMore = false;
        postRequest();
    }

    /**
     * 监听加载更多操作
     */
    private void loadMoreData() {
        // Measures the list once; the listener removes itself after the first layout, using
        // removeGlobalOnLayoutListener on API 16 and lower.
        mListViewAnswer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewHeight = mListViewAnswer.getHeight();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mListViewAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mListViewAnswer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        mListViewAnswer.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // currentItem comes from onScroll: with 10 rows and rows 5 to 9 visible it is
                    // 5 + 5 - 1 = 9, equal to getCount() - 1, so the last row is on screen.
                    if (currentItem == view.getCount() - 1 && !isEnd) {
                        View lastVisibleItemView = mListViewAnswer.getChildAt(mListViewAnswer.getChildCount() - 1);
                        // The last row's bottom edge must sit exactly at the list height, so a
                        // last row that is only partly shown does not load the next page.
                        if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mListViewHeight) {
                            index = index + 1;
                            showProgressDialog("加载更多...", true);
                            postRequest();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentItem = firstVisibleItem + visibleItemCount - 1;
                if (isPlaying) {
                    // Visible rows run from firstVisibleItem to firstVisibleItem +
                    // visibleItemCount - 1; playback stops once the playing row scrolls outside
                    // that range.
                    if ((isPlayingItem < firstVisibleItem) || (isPlayingItem > (firstVisibleItem + visibleItemCount - 1))) {
                        stopVoice();
                    }
                }
            }
        });
    }

    /**
     * 未登录跳转
     */
    private void loginDialog() {
        DialogWhiteManager dialog = new DialogWhiteManager(mContext);
        dialog.setNullTypeButton("");
        dialog.setButton("取消", "前去登录");
        dialog.showLoadingDialog("提示", "您尚未登录，前去登录？");
        // The OK callback opens LoginActivity.
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                startActivity(LoginActivity.class);
            }
        });
    }

    /**
     * 语音播放
     */
    private void playVoice(ImageView yuyin, int position) {
        // The previous row's icon is reset before anything else, so at most one row shows the
        // animation.
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying) {
            // Tapping the row that is playing stops it and leaves no row active.
            if (isPlayingItem == position) {
                isPlaying = false;
                isPlayingItem = -1;
                MediaManager.release();
            } else {
                // Another row was tapped during playback: its icon starts animating and its
                // recording is played.
                mAnimView = yuyin;
                mAnimView.setImageResource(R.drawable.yuyin_animation);
                AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
                anim.start();
                // The completion listener resets the icon and clears isPlaying and isPlayingItem, so
                // a tap after the end plays again.
                MediaManager.playSound(mAnswerAdapter.getItem(position).getAsk_voice(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAnimView.setImageResource(R.drawable.wifi3);
                        isPlaying = false;
                        isPlayingItem = -1;
                    }
                });
                isPlaying = true;
                isPlayingItem = position;
            }
        } else {
            // Nothing was playing: the tapped row's recording starts the same way.
            mAnimView = yuyin;
            mAnimView.setImageResource(R.drawable.yuyin_animation);
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            MediaManager.playSound(mAnswerAdapter.getItem(position).getAsk_voice(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mAnimView.setImageResource(R.drawable.wifi3);
                    isPlaying = false;
                    isPlayingItem = -1;
                }
            });
            isPlaying = true;
            isPlayingItem = position;
        }
    }

    @Override
    protected void onEventClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // When nothing was playing, the player is still released, so pausing always frees it.
        if (!stopVoice()) {
            MediaManager.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    /**
     * Resets the icon whenever one is set, and returns true only when something was playing and
     * has been released.
     */
    public boolean stopVoice() {
        boolean isStop = false;
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
            isStop = true;
        }
        return isStop;
    }

    private void postRequest() {
        // Only the page number changes per call; the filter added in onCreateView stays on the
        // params.
        mParams.addParameter("p", index);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("sss", result);
                    try {
                        mAskList = new Gson().fromJson(result, new TypeToken<ArrayList<AskInfo>>() {
                        }.getType());
                        // Fewer than ten rows marks the last page; for example, 7 rows sets isEnd
                        // and no further page is asked for.
                        isEnd = mAskList.size() < 10 ? true : false;
                        if (!isLoadMore) {
                            // An empty first page shows the default text above the empty list, which
                            // keeps pull to refresh; a first page with rows hides the text again.
                            if (mAskList.size() <= 0) {
                                mDefaut.setVisibility(View.VISIBLE);
                            } else {
                                mDefaut.setVisibility(View.GONE);
                            }
                            mAnswerAdapter.setDatas(mAskList);
                            isLoadMore = true;
                        } else {
                            // Later pages are appended to the rows already shown.
                            mAnswerAdapter.addDatas(mAskList);
                        }
                    } catch (Exception e) {
                        // A body that fails to parse leaves the shown rows as they were.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                // A failed next page is asked for again by the next scroll.
                if (index > 1) {
                    index = index - 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the refresh spinner and the
                // loading dialog are cleared here in either case.
                if (mRefresh.isRefreshing()) {
                    mRefresh.setRefreshing(false);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Row callbacks from AnswerAdapter: image previews, voice taps and action buttons.
     */
    private AdapterInterface mAdapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String imgPath) {
            // A single-image viewer opened at index 0.
            ImgsPopupWindow pop = new ImgsPopupWindow(getActivity(), Arrays.asList(imgPath), 0);
            pop.showAtLocation(answer_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path, int position) {
            playVoice(yuyin, position);
        }

        @Override
        public void jump(String[] labels, int position) {
            // Arms showDialog so the next doLogicAfterInitView shows the loading dialog.
            showDialog = 0;
            Bundle bundle = new Bundle();
            bundle.putString("ask_id", mAnswerAdapter.getItem(position).getAsk_id());
            // labels[0] picks the action; any other label does nothing beyond setting showDialog.
            if ("问答详情".equals(labels[0])) {
                bundle.putInt("answered", 0);
                startActivity(AnswerDetailActivity.class, bundle);
            } else if ("一对一".equals(labels[0])) {
                // An empty stored session key means the user is not logged in.
                if ("".equals((String) SharedPreferencesUtils.getParam(getActivity(), "app_session_key", ""))) {
                    loginDialog();
                } else {
                    // A stored u_id equal to the row's asker means the question is the user's own.
                    if (((String) SharedPreferencesUtils.getParam(getActivity(), "u_id", "")).equals(mAnswerAdapter.getItem(position).getU_id())) {
                        Utils.showToast(getActivity(), "您不能回答自己的问题", Toast.LENGTH_SHORT);
                    } else {
                        // The bundle carries the ask_id plus the current user's id, with the
                        // display name "我".
                        bundle.putString("uid", (String) SharedPreferencesUtils.getParam(getActivity(), "u_id", ""));
                        bundle.putString("name", "我");
                        startActivity(AnswerPersonActivity.class, bundle);
                    }
                }
            }
        }

        @Override
        public void showImgs(List<String> imgs, int position) {

            // A first entry ending in .mp4 marks the list as a video and only that entry plays;
            // otherwise the image popup opens at the tapped index.
            if (imgs != null && imgs.size() > 0 && imgs.get(0).endsWith(".mp4")) {
                Bundle b = new Bundle();
                b.putString("videoPath", imgs.get(0));
                startActivity(VideoPlayerActivity.class, b);
            } else {
                ImgsPopupWindow pop = new ImgsPopupWindow(getActivity(), imgs, position);
                pop.showAtLocation(answer_parent, Gravity.CENTER, 0, 0);
            }
        }
    };
}

/*
 * Lists course evaluations in one of three tabs, picked by the title argument given to
 * newInstance. onCreateView builds the request once, with the token, the course name and a type
 * code per tab, and sets which sides the adapter shows. postRequest reuses those parameters for
 * the first load, for a pull-to-refresh after a two-second delayed message, and when result code
 * 272 comes back from the evaluate screen. Each response is reordered: entries still awaiting the
 * user's evaluation come first, and teacher-only rows built from them come last. The fragment is
 * also the adapter's click listener, opening the evaluate screen, an image viewer or a share
 * popup.
 */
package com.jalvavel.llniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.Tencent;
import com.jalvavel.llniu.adapter.RatedDetailAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.RatedDetailInfo;
import com.jalvavel.llniu.student.IWantToEvaluateActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FragmentRated extends BaseFragment implements RatedDetailAdapter.OnRatedItemClickListener, IWeiboHandler.Response {
    private ListView mListView;
    private SwipeRefreshLayout mRefresh;
    private RatedDetailAdapter adapter;
    /**
     * Built once in onCreateView and reused by every postRequest; it stays null when the fragment
     * has no arguments.
     */
    private RequestParams mParams;
    private String mTitle;          //页面类型
    private View mView;
    private SharePopupWindow share;
    /**
     * Raw parsed response, before it is reordered for display.
     */
    private List<RatedDetailInfo> mRatedDetailInfos;

    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_COURSE = "course";
    private String course;

    /**
     * Title and course travel through the arguments bundle and are read back in onCreateView.
     */
    public static FragmentRated newInstance(String content, String course) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, content);
        bundle.putString(BUNDLE_COURSE, course);
        FragmentRated mFragmentRated = new FragmentRated();
        mFragmentRated.setArguments(bundle);
        return mFragmentRated;
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
            course = bundle.getString(BUNDLE_COURSE);
            // Session token from preferences, or "" when none is stored.
            String token = (String) SharedPreferencesUtils.getParam(getActivity(), "app_session_key", "");
            mParams = new RequestParams("https://app.example/UserAPP33/Comment/commentList");
            mParams.setConnectTimeout(10*1000);
            mParams.addParameter("token", token);
            mParams.addParameter("course_name", course);
            adapter = new RatedDetailAdapter(getActivity());

            // Each tab title maps to type 0, 1 or 2. The teacher tab hides the student side and
            // the own-evaluations tab hides the teacher side. A title matching none of them sends
            // no type and leaves the adapter at its defaults.
            if ("全部".equals(mTitle)) {
                mParams.addParameter("type", 0);
            } else if ("老师课评".equals(mTitle)) {
                mParams.addParameter("type", 1);
                adapter.setShowStudent(false);
            } else if ("我的评价".equals(mTitle)) {
                adapter.setShowTeacher(false);
                mParams.addParameter("type", 2);
            }
            Log.i("ssssss", "id--" + ";course--" + course);
        }
        mView = inflater.inflate(R.layout.fragment_rated_detail, container, false);
        return mView;
    }

    @Override
    protected void initView() {
        mListView = (ListView) mView.findViewById(R.id.fragment_rated_list);
        mRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.fragment_rated_refresh);
        mListView.setAdapter(adapter);
        adapter.setOnRatedItemClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        postRequest();

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh does not request at once. It posts message 272 with a 2000 ms delay,
                // and the handler then stops the spinner and reloads.
                handler.sendEmptyMessageDelayed(272, 2000);
            }
        });
    }

    @Override
    protected void onEventClick(View v) {

    }

    @Override
    public void rateding(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("record_id", id);
        startActivityForResult(IWantToEvaluateActivity.class,bundle, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 272 reloads the list whatever the request code. Once a share popup exists,
        // results are also passed to the Tencent SDK with the popup's QQ listener so share
        // callbacks arrive.
        if (resultCode == 272) {
            postRequest();
        }
        if (share != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, share.getQQListener());
        }
    }

    @Override
    public void ratedImgs(List<String> imgs, int position) {
        // Opens the image viewer at the tapped image position, centred over the refresh layout.
        ImgsPopupWindow pop = new ImgsPopupWindow(mContext, imgs, position);
        pop.showAtLocation(mRefresh, Gravity.CENTER, 0, 0);
    }

    @Override
    public void ratedShare(RatedDetailInfo rated) {
        if (rated != null) {
            String img = null;
            // Shares the first of the semicolon-separated teacher images with the server base
            // prefixed; for example "a.jpg;b.jpg" gives base + "a.jpg". A value of ";" splits to
            // an empty array and gives "", and no images at all leaves img null.
            if (!TextUtils.isEmpty(rated.getTeacher_evaluate_images())) {
                String[] imgs = rated.getTeacher_evaluate_images().split(";");
                if (imgs != null && imgs.length > 0) {
                    img = "http://app.example/" + imgs[0];
                } else {
                    img = "";
                }
            }
            Log.i("share", "img=" + img);
            // Fixed title, teacher content passed through Utils.getBase64, and a page link built
            // from the record id.
            share = new SharePopupWindow(mContext,
                    "真棒！乐乐牛值得每个优秀的孩子拥有！",
                         Utils.getBase64(rated.getTeacher_evaluate_content()),
                    "http://app.example/Home/Index/commentPage/record_id/" + rated.getRecord_id(), img);
            share.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Handles only message 272: it stops the refresh spinner and then requests again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 272:
                    mRefresh.setRefreshing(false);
                    postRequest();
                    break;
            }
        }
    };

    private void postRequest() {
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines the cached result, so the list is filled from the
                // network response.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("ssssss", result);
                    try {
                        mRatedDetailInfos = new Gson().fromJson(result, new TypeToken<ArrayList<RatedDetailInfo>>() {
                        }.getType());
                        List<RatedDetailInfo> mDatas = new ArrayList<RatedDetailInfo>();
                        List<RatedDetailInfo> mWaitRateds = new ArrayList<RatedDetailInfo>();
                        for (int i = 0; i < mRatedDetailInfos.size(); i++) {
                            // An empty user content marks an entry still awaiting the user's
                            // evaluation. add(0, …) puts these first in reverse order, so A then B
                            // from the server become B, A; other entries keep their order after
                            // them.
                            if ("".equals(mRatedDetailInfos.get(i).getUser_evaluate_content())) {
                                //老师课评界面不加入等待评价的条目
                                if (!"老师课评".equals(mTitle)) {
                                    mDatas.add(0, mRatedDetailInfos.get(i));
                                }
                                if (!"".equals(mRatedDetailInfos.get(i).getTeacher_evaluate_content())) {
                                    // When the teacher has written, a separate teacher-only row is
                                    // made from the teacher fields, the teacher image also as head
                                    // image.
                                    RatedDetailInfo teacher = new RatedDetailInfo();
                                    teacher.setRecord_id(mRatedDetailInfos.get(i).getRecord_id());
                                    teacher.setTeacher_name(mRatedDetailInfos.get(i).getTeacher_name());
                                    teacher.setTeacher_evaluate_time(mRatedDetailInfos.get(i).getTeacher_evaluate_time());
                                    teacher.setTeacher_evaluate_content(mRatedDetailInfos.get(i).getTeacher_evaluate_content());
                                    teacher.setHead_image(mRatedDetailInfos.get(i).getTeacher_image());
                                    teacher.setTeacher_image(mRatedDetailInfos.get(i).getTeacher_image());
                                    teacher.setTeacher_evaluate_images(mRatedDetailInfos.get(i).getTeacher_evaluate_images());
                                    // Gives the built row a non-empty user content, so it does not
                                    // match the empty check above.
                                    teacher.setUser_evaluate_content("0x00");
                                    mWaitRateds.add(teacher);
                                }
                            } else {
                                mDatas.add(mRatedDetailInfos.get(i));
                            }
                        }
                        // Teacher-only rows go after everything else. Example: [X awaiting with
                        // teacher text, Y done] becomes [X, Y, X-teacher]; in the teacher tab X
                        // itself is skipped, giving [Y, X-teacher].
                        mDatas.addAll(mWaitRateds);
                        adapter.setDatas(mDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast; the current list stays on screen.
                Toast.makeText(mContext, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null){
            switch (baseResp.errCode) {
                default:
                    break;
            }
        }
    }
}

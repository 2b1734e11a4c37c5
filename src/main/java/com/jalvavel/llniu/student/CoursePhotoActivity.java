/*
 * Loads a course's videos and images by course id and shows them in one grid, videos first and
 * images after. doLogicBeforeInitView builds the request from the "c_id" extra. initView wires the
 * adapter and the tap handling. doLogicAfterInitView posts the request, stores the parsed reply in
 * mData, and initPhotos fills both the grid list and the absolute image URL list. Tapping an image
 * opens a popup gallery at that image's index. Tapping a video plays it at once on WIFI, or after
 * a data-usage confirmation on any other network type.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.CourseDetailPhotoAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.CourseDetailPhotoInfo;
import com.jalvavel.llniu.utils.NetWorkUtil;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 相册视频
 *
 */
public class CoursePhotoActivity extends BaseActivity {

    /**
     * Root layout; the image popup is shown centred on it.
     */
    private LinearLayout mParent;
    private GridView mPhotoList;

    /**
     * Built once before the views exist and reused by the single fetch in doLogicAfterInitView.
     */
    private RequestParams mParams;
    /**
     * Mixed list of video and image beans in grid order, all videos before all images, so it is
     * typed as Object.
     */
    private List<Object> mDatas;
    private CourseDetailPhotoAdapter adapter;
    /**
     * Absolute image URLs in the same order as the image beans in mDatas, so a gallery index
     * matches the nth image in the grid.
     */
    private List<String> imgUrls;
    /**
     * Last parsed reply; the tap handler reads its video list to turn a grid position into an
     * image index.
     */
    private CourseDetailPhotoInfo mData;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_teacher_photo);
    }

    @Override
    protected void doLogicBeforeInitView() {

        initTitles("相册视频", 0, 0);
        title_left.setOnClickListener(this);

        String c_id = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            c_id = bundle.getString("c_id");
        }
        // The course id goes out as "cid" and stays null when the activity was started without
        // extras.
        mParams = new RequestParams("http://api.example/UserAPP33/Course/allImages");
        mParams.setConnectTimeout(10 * 1000);
        mParams.addParameter("cid", c_id);
        mDatas = new ArrayList<Object>();
        imgUrls = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mParent = (LinearLayout) findViewById(R.id.teacher_photo_parent);
        mPhotoList = (GridView) findViewById(R.id.teacher_photo_grid);

        adapter = new CourseDetailPhotoAdapter(this);
        adapter.setShowSingleOne(true);
        mPhotoList.setAdapter(adapter);
        mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's view type for the tapped cell picks the branch; any other type is
                // ignored.
                if (adapter.getItemViewType(position) == CourseDetailPhotoAdapter.ITEM_IMG) {
                    // 视频排在图片前面，图片下标需减去视频数量
                    int videoCount = mData.getVdata() == null ? 0 : mData.getVdata().size();
                    // Worked example: with 2 videos, grid position 3 becomes gallery index 3 - 2 =
                    // 1, the second image.
                    ImgsPopupWindow pop = new ImgsPopupWindow(CoursePhotoActivity.this, imgUrls, position - videoCount);
                    pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
                } else if (adapter.getItemViewType(position) == CourseDetailPhotoAdapter.ITEM_VIDEO) {

                    //若策略不是：Wifi，播放器之前弹框提示
                    Bundle bundle;
                    // Only the exact network type string "WIFI" skips the confirmation dialog.
                    if ("WIFI".equals(NetWorkUtil.GetNetworkType(CoursePhotoActivity.this))) {
                        bundle = new Bundle();
                        // The bean's video_url is relative, so the host prefix is added before it
                        // is handed to the player.
                        bundle.putString("videoPath", "http://api.example/" + ((CourseDetailPhotoInfo.VdataBean) adapter.getItem(position)).getVideo_url());
                        startActivity(VideoPlayerActivity.class, bundle);
                    } else {
                        // The network type name is passed on so the warning can say which network
                        // is in use.
                        showDialog(NetWorkUtil.GetNetworkType(CoursePhotoActivity.this), "http://api.example/" + ((CourseDetailPhotoInfo.VdataBean) adapter.getItem(position)).getVideo_url());
                    }
                }
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {

        showProgressDialog("正在加载...", true);
        // Asynchronous post; the progress dialog opened just above is closed in onFinished.
        x.http().post(mParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // An empty reply leaves mData and the grid as they were.
                if (!TextUtils.isEmpty(result)) {
                    Log.i("课程全部相片", "photo=" + result);
                    mData = new Gson().fromJson(result, CourseDetailPhotoInfo.class);
                    // mData is assigned before the grid is filled, so a later tap sees the same
                    // video list that set the grid order.
                    initPhotos(mData.getIdata(), mData.getVdata());
                }
            }

            // Failures and cancellation only end in onFinished closing the progress dialog.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Rebuilds the grid list as videos then images, and rebuilds the image URL list from the
     * images alone; null or empty lists are skipped.
     */
    private void initPhotos(List<CourseDetailPhotoInfo.IdataBean> pdata, List<CourseDetailPhotoInfo.VdataBean> vdata) {
        Log.i("mDatas", "photoLoading");
        // Cleared first so that a repeated load does not append duplicates.
        mDatas.clear();
        if (vdata != null && vdata.size() > 0) {
            mDatas.addAll(vdata);
        }

        if (pdata != null && pdata.size() > 0) {
            mDatas.addAll(pdata);
            imgUrls.clear();
            for (CourseDetailPhotoInfo.IdataBean bean : pdata) {
                // Each relative image_url gets the host prefix; the order follows pdata, which
                // keeps the index arithmetic in the tap handler valid.
                imgUrls.add("http://api.example/" + bean.getImage_url());
            }
        }

        adapter.setDatas(mDatas);
    }

    @Override
    protected void onEventClick(View v) {
        // Only the title bar's back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * Asks before playing on a non-WIFI network; the player starts only from the OK callback, so
     * dismissing the dialog plays nothing.
     */
    private void showDialog(String type, final String videoUrl) {
        //弹出流量提醒
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog("流量提醒", "您正在使用" + type + "网络，如果继续将产生大量的流量消耗，是否继续？");

        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

            @Override
            public void isOk() {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", videoUrl);
                startActivity(VideoPlayerActivity.class, bundle);
            }
        });
    }
}

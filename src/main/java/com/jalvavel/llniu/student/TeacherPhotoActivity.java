/*
 * Shows every photo and video of one teacher in a grid, loaded by a single POST request carrying
 * the t_id extra. Setup builds the request and empty lists, view binding attaches the adapter and
 * tap handler, and loading fills the grid through initPhotos with videos ahead of photos. A tapped
 * image opens a popup at its index among the photos. A tapped video plays at once on WIFI, and on
 * any other network only after confirmation.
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
import com.jalvavel.llniu.adapter.TeacherAllPhotoAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.TeacherPhotoInfo;
import com.jalvavel.llniu.utils.NetWorkUtil;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeacherPhotoActivity extends BaseActivity {

    private GridView mPhotoList;

    private LinearLayout mParent;

    private RequestParams mParams;

    /**
     * The tap handler reads its video list to turn grid positions into image indexes.
     */
    private TeacherPhotoInfo mData;

    private TeacherAllPhotoAdapter adapter;

    private List<Object> mDatas;

    /**
     * Photo URLs with the host prefix, in grid order, for the image popup.
     */
    private List<String> imgUrls;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_teacher_photo);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("相册视频", 0, 0);
        title_left.setOnClickListener(this);

        String t_id = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            t_id = bundle.getString("t_id");
        }
        // t_id stays null when no extras were passed and is sent as given.
        mParams = new RequestParams("http://app.tutor.example/UserAPP33/Teachers/allImgs");
        mParams.setConnectTimeout(10 * 1000);
        mParams.addParameter("t_id", t_id);
        mDatas = new ArrayList<Object>();
        imgUrls = new ArrayList<String>();
    }

    @Override
    protected void initView() {
        mParent = (LinearLayout) findViewById(R.id.teacher_photo_parent);
        mPhotoList = (GridView) findViewById(R.id.teacher_photo_grid);

        adapter = new TeacherAllPhotoAdapter(this);
        adapter.setShowSingleOne(true);

        mPhotoList.setAdapter(adapter);
        mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //0为图片，1为视频；视频排在图片前面
                if (adapter.getItemViewType(position) == TeacherAllPhotoAdapter.ITEM_IMG) {
                    // Videos come first, so the image index is the position minus the video count;
                    // with 1 video, position 1 is image 0.
                    ImgsPopupWindow pop = new ImgsPopupWindow(TeacherPhotoActivity.this, imgUrls, position - (mData.getVlist() == null ? 0 : mData.getVlist().size()));
                    pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
                } else if (adapter.getItemViewType(position) == TeacherAllPhotoAdapter.ITEM_VIDEO) {
                    if ("WIFI".equals(NetWorkUtil.GetNetworkType(TeacherPhotoActivity.this))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("videoPath", "http://app.tutor.example/" + ((TeacherPhotoInfo.VlistBean) adapter.getItem(position)).getVideo_url());
                        startActivity(VideoPlayerActivity.class, bundle);
                    } else {
                        showDialog(NetWorkUtil.GetNetworkType(TeacherPhotoActivity.this), "http://app.tutor.example/" + ((TeacherPhotoInfo.VlistBean) adapter.getItem(position)).getVideo_url());
                    }
                }
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        // onFinished below always closes this dialog, after success, error or cancel alike.
        showProgressDialog("正在加载...", true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("photo", "photo=" + result);
                    Gson gson = new Gson();
                    // The image and video lists of this parsed object feed the grid.
                    mData = gson.fromJson(result, TeacherPhotoInfo.class);

                    //风采
                    initPhotos(mData.getIlist(), mData.getVlist());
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
                dismissProgressDialog();
            }
        });
    }

    /**
     * Puts videos before images in the grid list, and rebuilds the URL list only when there are
     * images.
     */
    private void initPhotos(List<TeacherPhotoInfo.IlistBean> pdata, List<TeacherPhotoInfo.VlistBean> vdata) {

        Log.i("mDatas", "photoLoading");

        mDatas.clear();

        //视频在前
        if (vdata != null && vdata.size() > 0) {
            mDatas.addAll(vdata);
        }

        if (pdata != null && pdata.size() > 0) {
            mDatas.addAll(pdata);
            imgUrls.clear();
            for (TeacherPhotoInfo.IlistBean bean : pdata) {
                imgUrls.add("http://app.tutor.example/" + bean.getPic_url());
            }
        }

        adapter.setDatas(mDatas);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    //非WIFI情况下的选择提示
    private void showDialog(String type, final String videoUrl) {
        // Only the OK callback starts the player with the prefixed URL.
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog("流量提醒", "您正在使用" + type + "网络，如果继续将产生大量的流量消耗，是否继续？");
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath",videoUrl);
                startActivity(VideoPlayerActivity.class, bundle);
            }
        });
    }
}

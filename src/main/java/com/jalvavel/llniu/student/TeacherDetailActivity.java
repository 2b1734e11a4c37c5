/*
 * Shows one teacher's profile page for the t_id extra. Setup builds two POST requests and six
 * adapters, view binding attaches those adapters and the click handlers, and loading posts the
 * profile request first. When a profile is parsed, that response fills the header, the tag row,
 * four lists and a gallery grid with videos ahead of photos, and then it starts the student
 * comment request. One progress dialog spans both requests and is closed by whichever path ends
 * the chain. The gallery and course taps, the two "more" links and the non-WIFI video prompt read
 * the shared mData, imgUrls and t_id fields.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.StudentRatedAdapter;
import com.jalvavel.llniu.adapter.TeacherChengguoAdapter;
import com.jalvavel.llniu.adapter.TeacherChengjiuAdapter;
import com.jalvavel.llniu.adapter.TeacherCourseAdapter;
import com.jalvavel.llniu.adapter.TeacherJingliAdapter;
import com.jalvavel.llniu.adapter.TeacherPhotoAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AllCommentInfo;
import com.jalvavel.llniu.beans.TeacherDetailInfo;
import com.jalvavel.llniu.utils.NetWorkUtil;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.ScrollGridView;
import com.jalvavel.llniu.view.ScrollListView;
import com.jalvavel.llniu.view.TagLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TeacherDetailActivity extends BaseActivity {

    /**
     * Anchors the image popup, and is scrolled to the top and made visible when the comment
     * request finishes.
     */
    private ScrollView mScroll;

    //头像
    private ImageView mTeacherHead;

    //姓名
    private TextView mTeacherName;

    //教龄
    private TextView mTeacherTeaYear;

    //级别
    private TextView mTeacherLevel;

    //地址
    private TextView mTeacherLocal;

    //评价数量
    private TextView mTeacherRatedNums;

    //老师特点
    private TagLayout mTeacherTedian;

    //导师简历
    private ScrollListView mTeacherJingli;

    //导师成就
    private ScrollListView mTeacherChengjiu;

    //教学成果
    private ScrollListView mTeacherChengguo;

    //正在教学的课程
    private ScrollListView mTeacherCourse;

    //学员评价
    private ScrollListView mTeacherRated;

    //导师风采
    private ScrollGridView mTeacherFengcai;

    //导师风采查看更多
    private LinearLayout mTeacherFengcaiMore;

    //导师评价查看更多
    private LinearLayout mTeacherRatedMore;

    /**
     * Circular, memory-cached options for the avatar, with the same default drawable while loading
     * and on failure.
     */
    private ImageOptions mImageOptions;

    private RequestParams mParams;

    /**
     * Posted only after a non-null profile has been parsed, so comments never load on their own.
     */
    private RequestParams mStudentParams;

    /**
     * Stays null until the profile request succeeds; the grid and course tap handlers read it.
     */
    private TeacherDetailInfo mData;

    private TeacherJingliAdapter adapterJingli;

    private TeacherChengjiuAdapter adapterChengjiu;

    private TeacherChengguoAdapter adapterChengguo;

    private TeacherCourseAdapter adapterCourse;

    private StudentRatedAdapter adapterRated;

    private TeacherPhotoAdapter adapterFengcai;

    /**
     * Gallery grid items: every video bean first, then every photo bean, rebuilt by initPhotos.
     */
    private List<Object> mDatas;

    //导师评价
    private List<AllCommentInfo> mRatedDatas;

    /**
     * Photo URLs with the host prefix, in the same order as the photo beans in the grid, so an
     * image index maps straight into the popup.
     */
    private List<String> imgUrls;

    /**
     * May stay null when no extras were passed; it is still sent to both requests and handed to
     * both "more" screens.
     */
    private String t_id;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_teacher_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        String name = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            t_id = bundle.getString("t_id");
            name = bundle.getString("name");
        }
        initTitles(name, 0, 0);
        title_left.setOnClickListener(this);

        mParams = new RequestParams("http://app.tutor.example/UserAPP33/Teachers/tInfo");
        mParams.setConnectTimeout(10 * 1000);
        mParams.addParameter("t_id", t_id);

        mStudentParams = new RequestParams("http://app.tutor.example/UserAPP33/Teachers/studentComment");
        mStudentParams.setConnectTimeout(10 * 1000);
        mStudentParams.addParameter("t_id", t_id);

        mImageOptions = new ImageOptions.Builder().setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();

        // initView attaches these adapters to their lists, so it has to run after this method.
        adapterJingli = new TeacherJingliAdapter(this);
        adapterChengjiu = new TeacherChengjiuAdapter(this);
        adapterChengguo = new TeacherChengguoAdapter(this);
        adapterCourse = new TeacherCourseAdapter(this);
        adapterFengcai = new TeacherPhotoAdapter(this);
        adapterRated = new StudentRatedAdapter(this);

        mDatas = new ArrayList<Object>();
        imgUrls = new ArrayList<String>();
    }

    @Override
    protected void initView() {
        mScroll = (ScrollView) findViewById(R.id.teacher_detail_scroll);
        mTeacherHead = (ImageView) findViewById(R.id.teacher_detail_head);
        mTeacherName = (TextView) findViewById(R.id.teacher_detail_name);
        mTeacherTeaYear = (TextView) findViewById(R.id.teacher_detail_teach_year);
        mTeacherLevel = (TextView) findViewById(R.id.teacher_detail_teach_level);
        mTeacherLocal = (TextView) findViewById(R.id.teacher_detail_local);
        mTeacherRatedNums = (TextView) findViewById(R.id.teacher_detail_rated_num);
        mTeacherTedian = (TagLayout) findViewById(R.id.teacher_detail_points);
        mTeacherJingli = (ScrollListView) findViewById(R.id.teacher_detail_jingli);
        mTeacherChengjiu = (ScrollListView) findViewById(R.id.teacher_detail_chengjiu);
        mTeacherChengguo = (ScrollListView) findViewById(R.id.teacher_detail_chengguo);
        mTeacherCourse = (ScrollListView) findViewById(R.id.teacher_detail_course);
        mTeacherRated = (ScrollListView) findViewById(R.id.teacher_detail_rated);
        mTeacherFengcai = (ScrollGridView) findViewById(R.id.teacher_detail_fengcai);
        mTeacherFengcaiMore = (LinearLayout) findViewById(R.id.teacher_detail_fengcai_more);
        mTeacherRatedMore = (LinearLayout) findViewById(R.id.teacher_detail_rated_more);

        mTeacherJingli.setAdapter(adapterJingli);
        mTeacherChengjiu.setAdapter(adapterChengjiu);
        mTeacherChengguo.setAdapter(adapterChengguo);
        mTeacherCourse.setAdapter(adapterCourse);
        mTeacherFengcai.setAdapter(adapterFengcai);
        mTeacherRated.setAdapter(adapterRated);

        mTeacherFengcaiMore.setOnClickListener(this);
        mTeacherRatedMore.setOnClickListener(this);

        mTeacherFengcai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //0为图片，1为视频；视频排在图片前面
                if (adapterFengcai.getItemViewType(position) == TeacherPhotoAdapter.ITEM_IMG) {
                    // Videos fill the first grid positions, so the image index is the position
                    // minus the video count. With 2 videos and 3 photos, tapping position 3 opens
                    // the popup at image 1.
                    ImgsPopupWindow pop = new ImgsPopupWindow(TeacherDetailActivity.this, imgUrls, position - (mData.getVdata() == null ? 0 : mData.getVdata().size()));
                    pop.showAtLocation(mScroll, Gravity.CENTER, 0, 0);
                } else if (adapterFengcai.getItemViewType(position) == TeacherPhotoAdapter.ITEM_VIDEO) {
                    Log.i("NetWord", "NetWord--" + NetWorkUtil.GetNetworkType(TeacherDetailActivity.this));
                    // Only WIFI plays at once; any other network type goes through showDialog, and
                    // that type is shown in the message.
                    if ("WIFI".equals(NetWorkUtil.GetNetworkType(TeacherDetailActivity.this))) {
                        Bundle bundle = new Bundle();
                        // Server video paths are relative and get the host prefix; the item is
                        // cast to a video bean because its view type said so.
                        bundle.putString("videoPath", "http://app.tutor.example/" + ((TeacherDetailInfo.VdataBean) adapterFengcai.getItem(position)).getVideo_url());
                        startActivity(VideoPlayerActivity.class, bundle);
                    } else {
                        showDialog(NetWorkUtil.GetNetworkType(TeacherDetailActivity.this), "http://app.tutor.example/" + ((TeacherDetailInfo.VdataBean) adapterFengcai.getItem(position)).getVideo_url());
                    }
                }
            }
        });

        mTeacherCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(TeacherDetailActivity.this, CourseInfoActivity.class);
                // The course adapter was given mData's clist, so the tapped position indexes that
                // same list for the course id.
                intent.putExtra("c_id", mData.getClist().get(position).getC_id());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        // This dialog is closed by this request's onError, by its onFinished when no profile was
        // parsed, or when the chained comment request finishes.
        showProgressDialog("正在加载...", true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("teach", "teach=" + result);
                    Gson gson = new Gson();
                    // Each section below is applied only when the response contains it; a missing
                    // section leaves that adapter as it was.
                    mData = gson.fromJson(result, TeacherDetailInfo.class);

                    if (mData != null) {
                        // A null teacher block is ignored inside initTops, so the header just
                        // stays unfilled.
                        initTops(mData.getTdata());

                        if (mData.getHdata() != null) {
                            adapterJingli.setDatas(mData.getHdata());
                        }
                        if (mData.getCdata() != null) {
                            adapterChengjiu.setDatas(mData.getCdata());
                        }
                        if (mData.getRdata() != null) {
                            adapterChengguo.setDatas(mData.getRdata());
                        }
                        if (mData.getClist() != null) {
                            adapterCourse.setDatas(mData.getClist());
                        }

                        //导师风采初始化  //风采
                        initPhotos(mData.getPdata(), mData.getVdata());

                        //学员评价
                        postRated();

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // postRated is never reached on failure, so its onFinished can't close the dialog
                // here.
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // An empty or null profile runs neither postRated nor onError, so the dialog is closed here.
            @Override
            public void onFinished() {
                if (mData == null) {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Merges the profile's videos and photos into one grid list, with videos first, which is the
     * order the tap handler's subtraction relies on. URLs are rebuilt only when there are photos.
     * The adapter gets the combined list even when it is empty.
     */
    private void initPhotos(List<TeacherDetailInfo.PdataBean> pdata, List<TeacherDetailInfo.VdataBean> vdata) {

        Log.i("mDatas", "photoLoading");

        mDatas.clear();

        //视频在前
        if (vdata != null && vdata.size() > 0) {
            mDatas.addAll(vdata);
        }

        if (pdata != null && pdata.size() > 0) {
            mDatas.addAll(pdata);
            imgUrls.clear();
            for (TeacherDetailInfo.PdataBean bean : pdata) {
                imgUrls.add("http://app.tutor.example/" + bean.getPic_url());
            }
        }

        adapterFengcai.setDatas(mDatas);

        Log.i("mDatas", "mDatas=" + mDatas.size());
        Log.i("mDatas", "adapter=" + adapterFengcai.getCount());
    }

    /**
     * Loads the comments and sets the rated list, the count label and the "more" link. Its
     * onFinished runs after success, error or cancel, so the shared dialog always ends and the
     * page is shown.
     */
    private void postRated() {
        x.http().post(mStudentParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("rated", "rated=" + result);
                    Gson gson = new Gson();
                    try {
                        // The body must be a bare JSON array of comments. A parse failure is
                        // caught and printed, and the list, the count and the link stay unchanged.
                        mRatedDatas = gson.fromJson(result, new TypeToken<ArrayList<AllCommentInfo>>() {
                        }.getType());
                        if (mRatedDatas != null) {
                            adapterRated.setDatas(mRatedDatas);
                            // Zero comments shows the no-comments text and hides the link; 7
                            // comments shows "7条评价" and shows the link.
                            mTeacherRatedNums.setText(mRatedDatas.size() == 0 ? "暂无评价" : mRatedDatas.size() + "条评价");
                            mTeacherRatedMore.setVisibility(mRatedDatas.size() == 0 ? View.GONE : View.VISIBLE);
                        }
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
                dismissProgressDialog();
                mScroll.smoothScrollTo(0, 0);
                mScroll.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 导师信息的初始化
     *
     * @param tdata
     */
    private void initTops(TeacherDetailInfo.TdataBean tdata) {
        if (tdata != null) {
            mTeacherName.setText("姓名：" + tdata.getTeacher_name());
            mTeacherTeaYear.setText("教龄：" + tdata.getBegin_teach_time() + "年");
            mTeacherLevel.setText("级别：" + tdata.getLev_name());
            mTeacherLocal.setText(tdata.getTeacher_province() + "-" + tdata.getTeacher_city());
            // The head image path is relative, so the host prefix is added, and the image is drawn
            // with the circular options.
            x.image().bind(mTeacherHead, "http://app.tutor.example/" + tdata.getHead_image(), mImageOptions);

            // Features come as one comma-separated string; an empty string splits into a single
            // empty entry, and initTeacherFeature checks for that.
            List<String> features = Arrays.asList(tdata.getTeach_feature().split(","));

            initTeacherFeature(features);
        }
    }

    //老师教学特点
    private String[] colors = {"#bab26f", "#de6b6d", "#41c2d1", "#c682f4"};

    /**
     * Paired by index with colors, and both are indexed with i % 4, so each array must keep
     * exactly four entries.
     */
    private int[] backColors = {R.drawable.shape_teacher_feature_yello, R.drawable.shape_teacher_feature_red,
            R.drawable.shape_teacher_feature_green, R.drawable.shape_teacher_feature_zise};

    /**
     * Appends one coloured tag per feature without removing existing children, so a second call
     * would repeat the tags. Colours cycle every four: the sixth tag (i = 5) takes index 1, the
     * red pair.
     */
    private void initTeacherFeature(List<String> features) {
        // All tags share this one LayoutParams, so each gets the same right and bottom margin of
        // 10 pixels. Margins and padding are raw pixels, while the text size is in sp.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.rightMargin = 10;
        lp.bottomMargin = 10;

        // An empty first entry means the feature string was empty, so no tags are added.
        if ((features != null) && (features.size() > 0) && !"".equals(features.get(0))) {

            for (int i = 0; i < features.size(); i++) {
                TextView tv = new TextView(TeacherDetailActivity.this);
                tv.setText(features.get(i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(Color.parseColor(colors[i % 4]));
                tv.setPadding(6, 2, 6, 2);
                tv.setGravity(Gravity.CENTER);

                tv.setBackgroundResource(backColors[i % 4]);
                tv.setLayoutParams(lp);

                mTeacherTedian.addView(tv);
            }
        }
    }

    @Override
    protected void onEventClick(View v) {
        // Handles the back arrow and the two "more" links registered earlier; both links pass the
        // teacher id on.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.teacher_detail_fengcai_more:
                Bundle bundle = new Bundle();
                bundle.putString("t_id", t_id);
                startActivity(TeacherPhotoActivity.class, bundle);
                break;
            case R.id.teacher_detail_rated_more:
                Bundle bundle1 = new Bundle();
                bundle1.putString("t_id", t_id);
                startActivity(AllStudentRatedActivity.class, bundle1);
                break;
            default:
                break;
        }
    }

    //非WIFI情况下的选择提示
    private void showDialog(String type, final String videoUrl) {
        // Only the OK callback starts the player, with the URL already prefixed; otherwise nothing
        // plays.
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

/*
 * Shows one enrolled course. On start it posts the course name and stored session token to the
 * order-info endpoint, fills the header and the weekly-time list from the reply, then chains a
 * second post for the class records. A loading dialog is shown before the first request and
 * dismissed when that request fails or when the record request finishes. Tapping a time row opens
 * MyCourseUpdateActivity for a result, and a RESULT_OK reply reruns the whole chain. The add-hours
 * label opens AddIndentActivity with the loaded course name.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.MyCourseDetailAdapter;
import com.jalvavel.llniu.adapter.MyCourseDetailTimeAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MyCourseDetailInfo;
import com.jalvavel.llniu.beans.MyCourseRecordInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：我的课程详情界面
 */
public class MyCourseDetailActivity extends BaseActivity {

    /**
     * Both request objects are built once with token and course_name and reused on every reload,
     * including after an edit returns.
     */
    private RequestParams mParams;
    private RequestParams mRecordParams;
    private TextView className;
    private TextView classHour;
    private TextView addHour;
    private TextView teacherName;
    /**
     * Last parsed order reply; it stays null until the first successful response, which the
     * add-hours click checks for.
     */
    private MyCourseDetailInfo mData;
    private ListView mRecordListView;
    private ListView mCourseTime;
    private MyCourseDetailAdapter adapter;
    private MyCourseDetailTimeAdapter adapterTime;
    /**
     * Starts as an empty list and is replaced wholesale by each parsed record reply.
     */
    private List<MyCourseRecordInfo> mDatas;
    private ScrollView mScrollView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_course_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("课程详情", 0, 0);
        title_left.setOnClickListener(this);
        // Reads the session key stored under app_session_key with an empty-string default; both
        // requests send it as token.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        // The caller must supply course_name in the intent extras, since it keys both requests.
        String course_name = getIntent().getExtras().getString("course_name");
        mParams = new RequestParams("https://api.example/UserAPP33/MyCourse/orderInfo");
        mParams.setConnectTimeout(10000);
        mRecordParams = new RequestParams("https://api.example/UserAPP33/MyCourse/classRecord");
        mRecordParams.setConnectTimeout(10000);
        mParams.addParameter("token", token);
        mParams.addParameter("course_name", course_name);
        mRecordParams.addParameter("token", token);
        mRecordParams.addParameter("course_name", course_name);
        mDatas = new ArrayList<>();
    }

    @Override
    protected void initView() {
        className = (TextView) findViewById(R.id.curse_detail_cursse_name);
        classHour = (TextView) findViewById(R.id.curse_detail_class_hour);
        addHour = (TextView) findViewById(R.id.curse_detail_add_hour);
        teacherName = (TextView) findViewById(R.id.curse_detail_teacher_name);
        mScrollView = (ScrollView) findViewById(R.id.curse_detail_scroll);
        mCourseTime = (ListView) findViewById(R.id.curse_detail_class_time);
        mRecordListView = (ListView) findViewById(R.id.curse_detail_class_record);
        adapter = new MyCourseDetailAdapter(this);
        adapterTime = new MyCourseDetailTimeAdapter(this);
        mCourseTime.setAdapter(adapterTime);
        mRecordListView.setAdapter(adapter);
        addHour.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        // The dialog stays up across both chained requests; the second request's onFinished or the
        // first request's onError dismisses it.
        showProgressDialog("正在加载...", true);
        postRequest();
    }

    /**
     * 网络请求开始
     */
    private void postRequest() {
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a non-empty reply is parsed; an empty body leaves mData and the views
                // unchanged.
                if (!TextUtils.isEmpty(result)) {
                    Log.i("course", "result--" + result);
                    mData = new Gson().fromJson(result, MyCourseDetailInfo.class);
                    // initCourseDetail starts the record request itself, so the two calls run in
                    // sequence and never in parallel.
                    initCourseDetail(mData);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }

    /**
     * 请求成功加载初始化Data
     *
     * @param info 数据类
     */
    private void initCourseDetail(MyCourseDetailInfo info) {
        // cData and classlist are handled independently; either may be absent and the other still
        // shows.
        MyCourseDetailInfo.CdataBean cData = info.getCdata();
        List<MyCourseDetailInfo.ClasslistBean> classlist = info.getClasslist();
        if (cData != null) {
            className.setText(cData.getCourse_name());
            // Builds "已上课时：used/total". The five-character label means the used count starts at
            // index 5. For use_hours "3" and course_hours "10", the text is "已上课时：3/10" and the
            // green span covers index 5 to 6, which is the "3".
            SpannableStringBuilder builder = new SpannableStringBuilder("已上课时：" + cData.getUse_hours() + "/" + cData.getCourse_hours());
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#3cd55a"));
            builder.setSpan(greenSpan, 5, 5 + cData.getUse_hours().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            classHour.setText(builder);
            teacherName.setText(cData.getTeacher_name());
        }
        // An empty or missing class list leaves the time adapter and its listener untouched, so
        // rows from an earlier load remain.
        if (classlist != null && classlist.size() > 0) {
            adapterTime.setDatas(classlist);
            // The listener is set again on every load; each row tap passes its ClasslistBean to
            // the edit screen under the key info.
            adapterTime.setmListener(new MyCourseDetailTimeAdapter.UpdateListener() {
                @Override
                public void update(MyCourseDetailInfo.ClasslistBean bean) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", bean);
                    // onActivityResult does not check request code 0; it reacts to RESULT_OK
                    // alone.
                    startActivityForResult(MyCourseUpdateActivity.class, bundle, 0);
                }
            });
        }
        // Runs whether or not the order reply had a cdata or a classlist.
        x.http().post(mRecordParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("record", "result--" + result);
                    // Parses a bare JSON array into a record list through a TypeToken, because a
                    // generic list type cannot be given as a class literal.
                    mDatas = new Gson().fromJson(result, new TypeToken<ArrayList<MyCourseRecordInfo>>() {
                    }.getType());
                    adapter.setDatas(mDatas);
                    mScrollView.smoothScrollTo(0,0);
                    // The scroll container becomes visible only here, after records load; it is
                    // scrolled to the top first.
                    mScrollView.setVisibility(View.VISIBLE);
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
                // Dismisses the loading dialog whether the record request succeeded, failed or was
                // cancelled.
                dismissProgressDialog();
            }

        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            // Does nothing when tapped before the first reply has been parsed, or when that reply
            // had no cdata.
            case R.id.curse_detail_add_hour:
                //添加课程
                if (mData == null || mData.getCdata() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("course_name", mData.getCdata().getCourse_name());
                startActivity(AddIndentActivity.class, bundle);
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyCourseUpdateActivity sets RESULT_OK only after the server answers "ok", so the course
        // is fetched again to show the changed schedule.
        if(resultCode == RESULT_OK ){
            postRequest();
        }
    }
}

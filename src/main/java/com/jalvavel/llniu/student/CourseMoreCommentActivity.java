/*
 * Lists every comment on one course: the course name and comment count arrive in the launching
 * intent, and the name is posted to the course-comment endpoint. Gson parses the reply, a JSON
 * array, into AllCommentInfo items for the list adapter. The count shown comes from the intent,
 * not from the downloaded list.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AllCommentAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AllCommentInfo;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课程详情的全部评论
 *
 */
public class CourseMoreCommentActivity extends BaseActivity {

    private ScrollListView all_comment_lv;
    private AllCommentAdapter mAdapter;
    private List<AllCommentInfo> allCommentInfos;
    private String courseName,commentNum;
    private TextView all_comment_num;
    private ScrollView scrollView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_more_course_comment);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Intent intent = getIntent();
        courseName = intent.getStringExtra("courseName");
        commentNum = intent.getStringExtra("commentNum");
        // The request starts after courseName is read, because the name is the request key. Its
        // callbacks use mAdapter and scrollView, so they rely on initView having run before the
        // response arrives.
        postRequest();
    }

    @Override
    protected void initView() {
        initTitles(courseName, 0, 0);
        all_comment_lv = (ScrollListView) findViewById(R.id.all_comment_lv);
        all_comment_num = (TextView) findViewById(R.id.all_comment_num);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mAdapter=new AllCommentAdapter(this);
        allCommentInfos = new ArrayList<>();
        title_left.setOnClickListener(this);
        all_comment_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        // The count is shown exactly as the caller passed it; the response does not update it.
        all_comment_num.setText(commentNum+"条评论");
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;

        }
    }

    private void postRequest() {
        RequestParams params = new RequestParams("http://app.coursehub.example/UserAPP33/Course/courseComment");
        params.setConnectTimeout(10000);
        params.addParameter("course_name",courseName);
        showProgressDialog("正在加载...", true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("所有评论的数据", result);

                if (!TextUtils.isEmpty(result)) {
                    // The TypeToken keeps the generic list type, so Gson expects a top-level JSON
                    // array. The parsed list replaces the empty one created in initView.
                    allCommentInfos = new Gson().fromJson(result, new TypeToken<ArrayList<AllCommentInfo>>() {}.getType());
                    mAdapter.setDatas(allCommentInfos);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(CourseMoreCommentActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the list area becomes visible either way.
                dismissProgressDialog();
                scrollView.smoothScrollTo(0, 0);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }
}

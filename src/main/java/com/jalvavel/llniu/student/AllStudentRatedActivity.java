/*
 * Lists every student comment for one teacher. The teacher id passed in the extras as "t_id" is
 * posted to the comment endpoint while the screen loads. The JSON array reply is parsed into
 * AllCommentInfo items and handed to the adapter in show-all mode. The request is built in
 * doLogicBeforeInitView and posted in doLogicAfterInitView, after initView has attached the
 * adapter.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.StudentRatedAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AllCommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 学生评价全部
 *
 */
public class AllStudentRatedActivity extends BaseActivity {
    private ListView mRatedList;
    private RequestParams mParams;
    private StudentRatedAdapter adapter;
    private List<AllCommentInfo> mRatedDatas;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_all_student_rated);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("学生评价", 0, 0);
        title_left.setOnClickListener(this);
        // Stays null when the intent has no extras, and is then sent as the t_id parameter.
        String t_id = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            t_id = bundle.getString("t_id");
        }
        mParams = new RequestParams("http://api.service.example/UserAPP33/Teachers/studentComment");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("t_id", t_id);
    }

    @Override
    protected void initView() {
        mRatedList = (ListView) findViewById(R.id.all_student_rated_list);
        adapter = new StudentRatedAdapter(this);
        mRatedList.setAdapter(adapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        showProgressDialog("正在加载...", true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("rated", "rated=" + result);
                    try {
                        Gson mGson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds AllCommentInfo objects rather than untyped maps.
                        mRatedDatas = mGson.fromJson(result, new TypeToken<ArrayList<AllCommentInfo>>() {
                        }.getType());
                        if (mRatedDatas != null) {
                            //  true 则  显示全部
                            adapter.setIsShowAllRated(true);
                            adapter.setDatas(mRatedDatas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network errors and cancels show nothing; onFinished still closes the loading dialog.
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
        // Only the title bar's back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}

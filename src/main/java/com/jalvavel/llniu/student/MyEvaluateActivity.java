/*
 * Lists the student's ratings. One post with the stored token fetches a JSON array, which fills a
 * RatedAdapter; when the array is empty, the list is hidden and a placeholder text is shown.
 * Tapping a row opens RatedDetailActivity with that row's teacher and course name.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.RatedAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.RatedInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyEvaluateActivity extends BaseActivity {
    private ListView mRatedLit;
    private TextView mDefault;
    private RequestParams mParams;
    /**
     * Replaced by each parsed reply and handed to the adapter, so positions in the click handler
     * index the same data the rows show.
     */
    private List<RatedInfo> mDatas;
    private RatedAdapter adapter;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_evaluate);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("我的评价", 0, 0);
        title_left.setOnClickListener(this);
        mParams = new RequestParams("http://api.example/UserAPP33/Comment/index");
        mParams.setConnectTimeout(10000);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams.addParameter("token", token);
        mDatas = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mRatedLit = (ListView) findViewById(R.id.my_rated_list);
        mDefault = (TextView) findViewById(R.id.my_rated_default);
        adapter = new RatedAdapter(this);
        mRatedLit.setAdapter(adapter);
        mRatedLit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Reads mDatas by position; positions match the rows because the adapter was given
                // this same list.
                bundle.putString("name", mDatas.get(position).getTeacher_name());
                bundle.putString("course_name", mDatas.get(position).getCourse_name());
                startActivity(RatedDetailActivity.class, bundle);
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        // The dialog is dismissed in onFinished, after success, error or cancel alike.
        showProgressDialog("正在加载...", true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("sss", result);
                    try {
                        // A malformed reply throws from Gson and is caught below, which leaves the
                        // list and placeholder as they were.
                        mDatas = new Gson().fromJson(result, new TypeToken<ArrayList<RatedInfo>>() {
                        }.getType());
                        // An empty array swaps in the placeholder; the adapter still receives the
                        // empty list.
                        if (mDatas.size() <= 0) {
                            mDefault.setVisibility(View.VISIBLE);
                            mRatedLit.setVisibility(View.GONE);
                        }
                        adapter.setDatas(mDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
}

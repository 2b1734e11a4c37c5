/*
 * Lists the signed-in user's courses. The POST request with the stored session token is prepared
 * before the views, and the adapter and row clicks are set up with them. The request is then sent,
 * and its JSON array reply becomes MyCourseInfo items for MyCourseAdapter. An empty reply shows
 * placeholder text instead of the list, and tapping a row opens MyCourseDetailActivity with that
 * course's name.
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
import com.jalvavel.llniu.adapter.MyCourseAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MyCourseInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyCourseActivity extends BaseActivity {
    private ListView mCourseList;
    private RequestParams mParams;
    private List<MyCourseInfo> mDatas;
    private MyCourseAdapter adapter;
    private TextView mDefault;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_course);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("我的课程",0,0);
        title_left.setOnClickListener(this);
        // Token saved under "app_session_key"; empty when absent.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams = new RequestParams("http://app.tutoring.example/UserAPP33/MyCourse/index");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("token",token);
        mDatas = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mCourseList = (ListView) findViewById(R.id.myself_course_list);
        mDefault = (TextView) findViewById(R.id.myself_course_default);
        adapter = new MyCourseAdapter(this);
        mCourseList.setAdapter(adapter);
        mCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the course name is passed to the detail screen, taken from the adapter row
                // at the clicked position.
                Bundle bundle = new Bundle();
                bundle.putString("course_name", adapter.getItem(position).getCourse_name());
                startActivity(MyCourseDetailActivity.class,bundle);
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        showProgressDialog("正在加载...", true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("course","result--"+result);
                    // The body is read as a JSON array of MyCourseInfo objects.
                    mDatas = new Gson().fromJson(result,new TypeToken<ArrayList<MyCourseInfo>>(){}.getType());
                    // An empty array hides the list and shows the default text; the adapter still
                    // gets the empty list.
                    if (mDatas.size() <= 0) {
                        mDefault.setVisibility(View.VISIBLE);
                        mCourseList.setVisibility(View.GONE);
                    }
                    adapter.setDatas(mDatas);
                }
            }

            // Errors show nothing; onFinished closes the progress dialog either way.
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

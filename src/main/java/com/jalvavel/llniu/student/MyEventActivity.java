/*
 * Shows the student's joined events. A post with the stored token fetches a JSON array that fills
 * a MyEventAdapter, and a placeholder text is shown instead when the array is empty. Rows can ask
 * for a QR code, which opens a QRPopupWindow centred over the root layout. Leaving by the title
 * back button or the system back key sets result code 273 for the caller.
 */
package com.jalvavel.llniu.student;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.MyEventAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MyEventInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.QRPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：我的活动
 */
public class MyEventActivity extends BaseActivity {

    private LinearLayout parent;
    private TextView mDefault;
    private ListView all_event_lv;
    private MyEventAdapter myEventAdapter;
    private MyEventInfo myEventInfo;
    /**
     * Starts empty in initView and is replaced by each parsed reply.
     */
    private List<MyEventInfo> myEventInfoList;
    private TextView my_event_txt;
    private LinearLayout my_event;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_event);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // The request is started here, but its success callback reads mDefault, my_event and
        // myEventAdapter, which initView assigns, so the callback must not be delivered before
        // initView has run.
        GetEventInfoRequest();

    }

    @Override
    protected void initView() {
        initTitles("我的活动", 0, 0);
        all_event_lv = (ListView) findViewById(R.id.all_event_lv);
        parent = (LinearLayout) findViewById(R.id.activity_my_event_parent);
        my_event = (LinearLayout) findViewById(R.id.my_event);
        mDefault = (TextView) findViewById(R.id.all_event_default);
        my_event_txt = (TextView) findViewById(R.id.my_event_txt);
        myEventInfoList = new ArrayList<MyEventInfo>();
        myEventAdapter = new MyEventAdapter(this);
        all_event_lv.setAdapter(myEventAdapter);
        title_left.setOnClickListener(this);

    }

    @Override
    protected void doLogicAfterInitView() {

        // The adapter calls showMyQR with a row's content; each call builds a new popup.
        myEventAdapter.setOnMyListener(new MyEventAdapter.MyQRInterface() {
            @Override
            public void showMyQR(String content) {
                QRPopupWindow pw = new QRPopupWindow(MyEventActivity.this, content);
                // parent here is the activity's root LinearLayout field, not the parameter of the
                // item click listener below.
                pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        });
        all_event_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // The same code 273 is set on both exit paths, here and in onBackPressed, so the
                // caller gets it however the screen is closed.
                setResult(273);
                finish();
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is already in place when the activity
        // finishes.
        setResult(273);
        super.onBackPressed();
    }


    /**
     * 发送请求获取我的活动的数据
     */
    private void GetEventInfoRequest() {
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("http://api.example/UserAPP33/Activity/myActivity");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("我的活动的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        myEventInfoList = new Gson().fromJson(result, new TypeToken<ArrayList<MyEventInfo>>() {
                        }.getType());

                        // Each outcome sets both views explicitly: an empty array shows the
                        // placeholder and hides the event block, and a non-empty array does the
                        // reverse.
                        if (myEventInfoList.size() <= 0) {
                            mDefault.setVisibility(View.VISIBLE);
                            my_event.setVisibility(View.GONE);
                        } else {
                            mDefault.setVisibility(View.GONE);
                            my_event.setVisibility(View.VISIBLE);
                        }
                        // The adapter is refreshed in both branches, so an empty reply also
                        // replaces any earlier rows.
                        myEventAdapter.setDatas(myEventInfoList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged; the placeholder and event block keep the
                // visibility the layout gives them.
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}

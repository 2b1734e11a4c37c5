/*
 * Builds a course order screen: it loads course and price-level details for the course id passed
 * in the launching intent, lets the user pick one of three price levels and add class times, then
 * submits the order. postRequest fills writeOrderInfo, and initData shows it and preselects a
 * level through chooseLev, which also records lev_Name for submission. Class times arrive through
 * onActivityResult into the static addCurseTimeInfos list, which the static delete method can also
 * shrink. SubmitOrderRequest joins those times into one string and, on an "ok" reply, moves to
 * payment; otherwise it offers to add hours to an existing purchase.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.AddCourseTimeAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AddCurseTimeInfo;
import com.jalvavel.llniu.beans.SubmitOrdeRInfo;
import com.jalvavel.llniu.beans.WriteOrderInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 填写订单的界面
 */
public class WriteOrderActivity extends BaseActivity {

    private TextView course_name;
    private TextView course_hour_num;
    private TextView course_from;
    private TextView order_money;
    private TextView activities;
    private TextView really_pay;
    private TextView money_of_hour;
    private Button submit_pay;
    /**
     * Null until the order-details request returns a non-empty body; chooseLev ignores clicks
     * while it is null, and initData assumes it is set.
     */
    private WriteOrderInfo writeOrderInfo;
    private String c_id;
    /**
     * Session token, re-read from shared preferences under "app_session_key" (empty string if
     * absent) before each request.
     */
    private String token;
    private TextView rated_one;
    private TextView rated_two;
    private TextView rated_three;
    private ImageView course_time_add;
    private AddCourseTimeAdapter mAdapter;
    private ScrollListView course_add_list;
    /**
     * Static, so one list is shared by every instance of this screen and by the static delete
     * method; initView replaces it with a fresh empty list each time a screen is built.
     */
    private static List<AddCurseTimeInfo> addCurseTimeInfos;
    /**
     * Name of the selected price level, written by chooseLev and sent as lev_name when the order
     * is submitted.
     */
    private String lev_Name;
    private SubmitOrdeRInfo submitOrdeRInfo;
    /**
     * Course name taken from the loaded details; it is sent with the order and passed on when
     * offering to add hours.
     */
    private String curseName;
    private ScrollView scrollView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_write_order);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // With no extras, no request is made, so writeOrderInfo stays null and the level buttons
        // do nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            c_id = extras.getString("c_id");
            // The request callbacks write to the text views and scrollView, so those fields must
            // be assigned by initView before the response is handled.
            postRequest();
        }
    }

    @Override
    protected void initView() {
        initTitles("填写订单", 0, 0);
        course_name = (TextView) findViewById(R.id.course_name);
        course_hour_num = (TextView) findViewById(R.id.course_hour_num);
        course_from = (TextView) findViewById(R.id.course_from);
        order_money = (TextView) findViewById(R.id.order_money);
        activities = (TextView) findViewById(R.id.activities);
        really_pay = (TextView) findViewById(R.id.really_pay);
        rated_one = (TextView) findViewById(R.id.rated_one);
        rated_three = (TextView) findViewById(R.id.rated_three);
        rated_two = (TextView) findViewById(R.id.rated_two);
        money_of_hour = (TextView) findViewById(R.id.money_of_hour);
        submit_pay = (Button) findViewById(R.id.submit_pay);
        course_time_add = (ImageView) findViewById(R.id.course_time_add);
        course_add_list = (ScrollListView) findViewById(R.id.course_add_list);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        mAdapter = new AddCourseTimeAdapter(this);
        // Starting with an empty list makes submit refuse until at least one class time has been
        // added.
        addCurseTimeInfos = new ArrayList<>();

        course_time_add.setOnClickListener(this);
        submit_pay.setOnClickListener(this);
        title_left.setOnClickListener(this);
        rated_one.setOnClickListener(this);
        rated_two.setOnClickListener(this);
        rated_three.setOnClickListener(this);

    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.submit_pay:
                // At least one class time is required before submitting.
                if (addCurseTimeInfos.size() == 0) {
                    Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled to block a second submission while the request is in flight; the
                    // request's onFinished turns it back on whether it succeeded or failed.
                    submit_pay.setEnabled(false);
                    SubmitOrderRequest();
                }
                break;
            case R.id.rated_one:
                chooseLev(1);
                break;
            case R.id.rated_two:
                chooseLev(2);
                break;
            case R.id.rated_three:
                chooseLev(3);
                break;
            case R.id.course_time_add:
                // Request code 0; onActivityResult acts on the result code only.
                startActivityForResult(AddCourseTimeActivity.class,0);
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * k picks a level button, and the mapping to levellist is reversed: button 1 uses index 2,
     * button 2 index 1 and button 3 index 0, matching the labels set in initData. levellist must
     * hold at least three entries or the get calls throw. For example, k = 2 highlights rated_two,
     * shows levellist[1]'s per-hour price, puts its total price in both really_pay and
     * order_money, and stores its name in lev_Name.
     */
    private void chooseLev(int k) {
        if (writeOrderInfo == null) {
            return;
        }
        switch (k) {
            case 1:
                money_of_hour.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(2).getLev_price() + "") + "/课时");
                rated_one.setBackgroundResource(R.drawable.shape_teacher_rate_click);
                rated_two.setBackgroundResource(R.drawable.shape_teacher_rate);
                rated_three.setBackgroundResource(R.drawable.shape_teacher_rate);
                rated_one.setTextColor(getResources().getColor(R.color.white));
                rated_two.setTextColor(getResources().getColor(R.color.huise));
                rated_three.setTextColor(getResources().getColor(R.color.huise));
                really_pay.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(2).getTotalprice() + ""));
                order_money.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(2).getTotalprice() + ""));
                lev_Name = writeOrderInfo.getLevellist().get(2).getLev_name();
                break;
            case 2:
                money_of_hour.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(1).getLev_price() + "") + "/课时");
                rated_one.setBackgroundResource(R.drawable.shape_teacher_rate);
                rated_two.setBackgroundResource(R.drawable.shape_teacher_rate_click);
                rated_three.setBackgroundResource(R.drawable.shape_teacher_rate);
                rated_two.setTextColor(getResources().getColor(R.color.white));
                rated_one.setTextColor(getResources().getColor(R.color.huise));
                rated_three.setTextColor(getResources().getColor(R.color.huise));
                really_pay.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(1).getTotalprice() + ""));
                order_money.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(1).getTotalprice() + ""));
                lev_Name=writeOrderInfo.getLevellist().get(1).getLev_name();
                break;
            case 3:
                money_of_hour.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(0).getLev_price() + "") + "/课时");
                rated_one.setBackgroundResource(R.drawable.shape_teacher_rate);
                rated_two.setBackgroundResource(R.drawable.shape_teacher_rate);
                rated_three.setBackgroundResource(R.drawable.shape_teacher_rate_click);
                rated_three.setTextColor(getResources().getColor(R.color.white));
                rated_one.setTextColor(getResources().getColor(R.color.huise));
                rated_two.setTextColor(getResources().getColor(R.color.huise));
                really_pay.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(0).getTotalprice() + ""));
                order_money.setText("¥" + Utils.getDotTwoNum(writeOrderInfo.getLevellist().get(0).getTotalprice() + ""));
                lev_Name=writeOrderInfo.getLevellist().get(0).getLev_name();
                break;
        }
    }

    /**
     * Runs only after writeOrderInfo has been parsed; it labels the three buttons from levellist
     * in reverse order and then preselects the first button, so lev_Name is set before the user
     * can submit.
     */
    private void initData() {
        curseName=writeOrderInfo.getCinfo().getCourse_name();
        course_name.setText(curseName);
        course_hour_num.setText(writeOrderInfo.getCinfo().getHour_count() + "课时");
        course_from.setText(writeOrderInfo.getCinfo().getCourse_form());
        activities.setText(writeOrderInfo.getCinfo().getDiscount_remark());
        rated_one.setText(writeOrderInfo.getLevellist().get(2).getLev_name());
        rated_two.setText(writeOrderInfo.getLevellist().get(1).getLev_name());
        rated_three.setText(writeOrderInfo.getLevellist().get(0).getLev_name());
        chooseLev(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 274 carries a new class time in the returned extras; 273 is passed up to this screen's
        // own caller before closing. Other result codes are ignored.
        if(resultCode==274) {
            AddCurseTimeInfo addCurseTimeInfo = new AddCurseTimeInfo();
            addCurseTimeInfo.setCourseNum(data.getStringExtra("CourseNum"));
            addCurseTimeInfo.setTime(data.getStringExtra("time"));
            addCurseTimeInfo.setWeekday(data.getStringExtra("weekday"));
            // Each returned time is appended, so adding the same time twice gives two entries.
            addCurseTimeInfos.add(addCurseTimeInfo);
            // Handing the adapter the list again on each addition makes the view show the updated
            // entries.
            mAdapter.setDatas(addCurseTimeInfos);
            course_add_list.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }else if(resultCode==273) {
            setResult(273);
            finish();
        }
    }

    /**
     * Static so other code can remove an entry by index from the shared list; position must be
     * within 0 to size - 1 or remove throws.
     */
    public static void delete(int position){
        addCurseTimeInfos.remove(position);
    }

    private void postRequest() {
        RequestParams params = new RequestParams("https://api.tutoring.example/UserAPP33/Orders/index");
        params.setConnectTimeout(10000);
        // Empty string when no session key is stored; the request is sent regardless.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        params.addParameter("cid", c_id);
        params.addParameter("token", token);
        showProgressDialog("正在加载...", true);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("填写订单的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // Parsed only when the body is non-empty; an empty body leaves writeOrderInfo
                    // null and the screen without course data.
                    writeOrderInfo = gson.fromJson(result, WriteOrderInfo.class);
                    initData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
                // Shows the app's network error dialog; onFinished still runs afterwards.
                Utils.interinetDialog(WriteOrderActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
                scrollView.smoothScrollTo(0,0);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }
    private void SubmitOrderRequest() {
        // Each time becomes "weekday,time,count", with the weekday passed through Utils.getNum,
        // and entries are joined by "-". With two entries (W1, t1, 2) and (W2, t2, 1) the buffer
        // holds "a,t1,2-b,t2,1-", where a and b are the getNum results, and the trailing "-" is
        // then cut.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < addCurseTimeInfos.size(); i++) {
            buffer.append(Utils.getNum(addCurseTimeInfos.get(i).getWeekday()));
            buffer.append(",");
            buffer.append(addCurseTimeInfos.get(i).getTime());
            buffer.append(",");
            buffer.append(addCurseTimeInfos.get(i).getCourseNum());
            buffer.append("-");
        }
        String classTime = buffer.toString();
        // The length check keeps substring from being called with an end index of -1 when the list
        // is empty.
        if (classTime.length() != 0) {
            classTime = classTime.substring(0, classTime.length() - 1);
        }
        RequestParams params = new RequestParams("https://api.tutoring.example/UserAPP33/Orders/doOrder");

        params.setConnectTimeout(10000);
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");

        params.addParameter("token", token);
        params.addParameter("course_name", curseName);
        params.addParameter("lev_name",lev_Name);
        params.addParameter("classtime", classTime);
        Log.i("classTime", "SubmitOrderRequest: "+classTime);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("提交订单的数据", result);

                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    submitOrdeRInfo=gson.fromJson(result,SubmitOrdeRInfo.class);
                       // Any result other than "ok" is treated as the course already being bought,
                       // and the user is asked whether to add hours.
                       if(submitOrdeRInfo.getResult().equals("ok")){
                           Bundle bundle=new Bundle();
                           bundle.putString("order_id",submitOrdeRInfo.getOrder_id());
                           // The server's order_id is handed to the payment screen.
                           startActivityForResult(PaymentOrderActivity.class,bundle,0);
                       }else {
                           showDialog("你已够买该课程,是否追加课时?",curseName);
                       }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged here; the button is re-enabled in onFinished so the user
                // can retry.
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                submit_pay.setEnabled(true);
            }
        });

    }

    /**
     * type is the dialog message text; on confirm, the add-hours screen opens with the course
     * name.
     */
    private void showDialog(String type,final String curseName) {
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog("提示",type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                Bundle bundle= new Bundle();
                bundle.putString("course_name",curseName);
                startActivityForResult(AddIndentActivity.class,bundle,0);
            }
        });
    }
}

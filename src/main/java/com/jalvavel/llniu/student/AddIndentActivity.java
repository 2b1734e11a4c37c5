/*
 * Lets a student add hours to an existing course order and pay for them. The course name from the
 * intent and the saved session token fetch the course's order info, which fills the labels, the
 * class-time list and mParams, the order request. The hour count, typed or stepped with the plus
 * and minus buttons, keeps the two total labels in step with hours times unit price. Submitting
 * adds the hours to mParams and, on an "ok" reply, opens the payment screen with the returned
 * order id. A 273 result from that screen is passed back and this screen closes.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.AddIndentTimeAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MyCourseDetailInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ScrollListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加订单
 *
 */
public class AddIndentActivity extends BaseActivity {

    //token  课程名称  课时数
    private RequestParams mParams;
    /**
     * Request for the course's order info, built before the views and posted once they exist;
     * mParams is the separate order request.
     */
    private RequestParams mCourseParams;
    private TextView mCourseName;
    private TextView mCourseType;
    private TextView mCourseHourMoney;
    private TextView mCourseMoney;
    private TextView mCourseReadMoney;
    //课时数
    private EditText mCourseHours;
    private ImageView mCourseHourMinus;
    private ImageView mCourseHourAdd;
    private Button mIndentSubmit;
    private LinearLayout parent;
    private ReturnResult mReturnResult;
    //课程时间
    private ScrollListView mCourseTimes;
    private AddIndentTimeAdapter adapterTime;
    private String course_name;
    private String token;
    /**
     * Parsed order info, null until the info reply arrives; changePrice and initCourse read its
     * price and names from here.
     */
    private MyCourseDetailInfo mMyCourseDetailInfo;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_add_indent);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("追加订单", 0, 0);
        title_left.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            course_name = extras.getString("course_name");
        }
        // Session token saved under "app_session_key"; an empty string is sent when none is
        // stored.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mCourseParams = new RequestParams("http://api.service.example/UserAPP33/MyCourse/orderInfo");
        mCourseParams.addParameter("token", token);
        mCourseParams.addParameter("course_name", course_name);
    }

    @Override
    protected void initView() {
        mCourseName = (TextView) findViewById(R.id.my_indent_add_course_name);
        mCourseType = (TextView) findViewById(R.id.my_indent_add_course_type);
        mCourseHourMoney = (TextView) findViewById(R.id.my_indent_add_hour_money);
        mCourseMoney = (TextView) findViewById(R.id.my_indent_add_course_money);
        mCourseReadMoney = (TextView) findViewById(R.id.my_indent_add_should_pay);
        mIndentSubmit = (Button) findViewById(R.id.my_indent_add_pay);
        mCourseHours = (EditText) findViewById(R.id.my_indent_add_hours);
        mCourseHourMinus = (ImageView) findViewById(R.id.my_indent_add_hour_minus);
        mCourseHourAdd = (ImageView) findViewById(R.id.my_indent_add_hour_add);
        parent = (LinearLayout) findViewById(R.id.my_indent_add_course_parent);

        mCourseTimes = (ScrollListView) findViewById(R.id.my_indent_add_times);
        adapterTime = new AddIndentTimeAdapter(this);
        mCourseTimes.setAdapter(adapterTime);
        mCourseHourMinus.setOnClickListener(this);
        mCourseHourAdd.setOnClickListener(this);
        mIndentSubmit.setOnClickListener(this);
        mCourseHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as 0 hours, so clearing it shows a zero total. Every
                // setText made by the plus and minus buttons or by submitRequest also lands here
                // and reprices.
                changePrice(Integer.parseInt(s.toString().equals("") ? "0" : s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        showProgressDialog("正在加载...", true);
        // Only a non-empty reply is parsed. Errors and cancels do nothing except close the dialog
        // in onFinished, so parent stays hidden and mParams is never built.
        x.http().post(mCourseParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("course", "result--" + result);
                    mMyCourseDetailInfo = new Gson().fromJson(result, MyCourseDetailInfo.class);
                    initCourse();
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

    /**
     * Builds the order request from the names the server returned rather than from the intent
     * extra, then fills the screen. It must run before submitRequest, which posts mParams.
     */
    private void initCourse() {
        mParams = new RequestParams("http://api.service.example/UserAPP33/MyCourse/doAddOrder");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("token", token);
        mParams.addParameter("course_name", mMyCourseDetailInfo.getCdata().getCourse_name());
        mParams.addParameter("lev_name", mMyCourseDetailInfo.getCdata().getLev_name());
        Log.i("post", "course_name--" + mMyCourseDetailInfo.getCdata().getCourse_name() + ";lev_name--"
                + mMyCourseDetailInfo.getCdata().getLev_name());
        if (mMyCourseDetailInfo.getClasslist() != null) {
            mCourseName.setText(mMyCourseDetailInfo.getCdata().getCourse_name());
            mCourseType.setText(mMyCourseDetailInfo.getCdata().getCourse_form());
            // All three amounts start at one hour's price. For example, a price of 12.5 shows 12.5
            // in each until the hour count changes.
            mCourseHourMoney.setText("¥" + Utils.getDotTwoNum("" + mMyCourseDetailInfo.getCdata().getPrice()));
            mCourseMoney.setText("¥" + Utils.getDotTwoNum("" + mMyCourseDetailInfo.getCdata().getPrice()));
            mCourseReadMoney.setText("¥" + Utils.getDotTwoNum("" + mMyCourseDetailInfo.getCdata().getPrice()));
        }
        if (mMyCourseDetailInfo.getClasslist() != null && mMyCourseDetailInfo.getClasslist().size() > 0) {
            adapterTime.setDatas(mMyCourseDetailInfo.getClasslist());
        }
        // The content becomes visible even when classlist is null and the labels stay unfilled.
        parent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.my_indent_add_hour_minus:
                changeHousrs("minus");
                break;
            case R.id.my_indent_add_hour_add:
                changeHousrs("add");
                break;
            case R.id.my_indent_add_pay:
                submitRequest();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * An empty hour field is first set to "0", which also reprices to zero, so the request always
     * carries a parseable hour value.
     */
    private void submitRequest() {
        if (mCourseHours.getText().toString() != null) {
            if ("".equals(mCourseHours.getText().toString())) {
                mCourseHours.setText("0");
            }
            mParams.addParameter("hour", Integer.parseInt(mCourseHours.getText().toString()));
        }
        Log.i("post", "hour--" + mCourseHours.getText().toString());
        showProgressDialog("正在提交...", true);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                    // Any result other than "ok" leaves the screen as it is with no message.
                    if ("ok".equals(mReturnResult.getResult())) {
                        //继续支付
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", mReturnResult.getOrder_id());
                        // Request code 0; onActivityResult reacts to the result code alone.
                        startActivityForResult(PaymentOrderActivity.class, bundle, 0);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen's 273 result is handed on to this screen's caller, so both close
        // together. Any other result keeps this screen open.
        if (resultCode == 273) {
            setResult(273);
            finish();
        }
    }

    /**
     * Steps the hour count within 0 to 999, with a toast at either limit. For example, 5 with
     * "minus" becomes 4, which triggers onTextChanged and reprices to 4 × price. 999 with "add"
     * stays at 999 and shows the maximum toast.
     */
    private void changeHousrs(String type) {
        if (mCourseHours.getText().toString() != null) {
            if ("".equals(mCourseHours.getText().toString())) {
                mCourseHours.setText("0");
            }
            int hours = Integer.parseInt(mCourseHours.getText().toString());
            if ("add".equals(type)) {
                if (hours < 999) {
                    mCourseHours.setText("" + (hours + 1));
                } else {
                    Utils.showToast(this, "已经达到最大值了", Toast.LENGTH_SHORT);
                }
            } else if ("minus".equals(type)) {
                if (hours > 0) {
                    mCourseHours.setText("" + (hours - 1));
                } else {
                    Utils.showToast(this, "已经达到最小值了", Toast.LENGTH_SHORT);
                }
            }
        }

    }

    /**
     * Recomputes the course total and the amount due as hours × unit price. For example, 3 hours
     * at 12.5 gives 37.5, which Utils.getDotTwoNum formats.
     */
    private void changePrice(int hours) {
        float price = mMyCourseDetailInfo.getCdata().getPrice();
        mCourseMoney.setText("¥" + Utils.getDotTwoNum("" + hours * price));
        mCourseReadMoney.setText("¥" + Utils.getDotTwoNum("" + hours * price));
    }
}

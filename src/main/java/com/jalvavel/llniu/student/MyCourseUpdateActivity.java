/*
 * Lets the student request a new weekday, start time or hour count for one scheduled class, passed
 * in as the info extra. The current values are shown in grey. Each field opens a picker from
 * DialogUpdateManager, and okClick writes the choice back in dark text. The submit button starts
 * disabled and okClick enables it once all three fields have text, so at least one pick is needed
 * before submitting. Submitting posts the old day index plus the three displayed values, and a
 * server result of "ok" returns RESULT_OK so MyCourseDetailActivity reloads.
 */
package com.jalvavel.llniu.student;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MyCourseDetailInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogUpdateManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：申请修改课时界面
 */
public class MyCourseUpdateActivity extends BaseActivity implements DialogUpdateManager.OkClickListener {
    private TextView courseData;
    private TextView courseTime;
    private TextView courseHour;
    private DialogUpdateManager mDialog;
    /**
     * The class being changed; it supplies course_name and old_day_index for the request and the
     * prefilled field values.
     */
    private MyCourseDetailInfo.ClasslistBean mMyCourseRecordInfo;
    /**
     * Built once with token, course name and old day index; submitRequest adds the new values to
     * it.
     */
    private RequestParams mParams;
    private ReturnResult mReturnResult;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_course_update);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMyCourseRecordInfo = (MyCourseDetailInfo.ClasslistBean) bundle.getSerializable("info");
        }
        initTitles("申请修改", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("提交");
        // Grey text together with setEnabled(false) marks submit as inactive until okClick turns
        // it white and enables it.
        title_right.setTextColor(Color.parseColor("#bfbfbf"));
        title_right.setOnClickListener(this);
        title_right.setEnabled(false);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams = new RequestParams("http://api.example/UserAPP33/MyCourse/updataCourseTime");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("token", token);
        mParams.addParameter("course_name", mMyCourseRecordInfo.getCourse_name());
        // The original day index tells the server which slot is being moved.
        mParams.addParameter("old_day_index", mMyCourseRecordInfo.getDay_index());
        mDialog = new DialogUpdateManager(this);
        mDialog.setOnOkClickListener(this);
    }

    @Override
    protected void initView() {
        courseData = (TextView) findViewById(R.id.my_course_update_data_choise);
        courseTime = (TextView) findViewById(R.id.my_course_update_time_choise);
        courseHour = (TextView) findViewById(R.id.my_course_update_hour_choise);
        courseData.setOnClickListener(this);
        courseTime.setOnClickListener(this);
        courseHour.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        if (mMyCourseRecordInfo != null) {
            courseData.setTextColor(Color.parseColor("#afafaf"));
            courseTime.setTextColor(Color.parseColor("#afafaf"));
            courseHour.setTextColor(Color.parseColor("#afafaf"));
            // Prefills the fields from the passed class, turning day_index into text with
            // Utils.getWeek; submitRequest converts it back with Utils.getNum.
            courseData.setText(Utils.getWeek(mMyCourseRecordInfo.getDay_index()));
            courseTime.setText(mMyCourseRecordInfo.getBegin_time());
            courseHour.setText(mMyCourseRecordInfo.getInclude_hours());
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.my_course_update_data_choise:
                // Each picker reports back through okClick with its own type code.
                mDialog.showWeekDayDialog("请选择上课日期");
                break;
            case R.id.my_course_update_time_choise:
                mDialog.showBeginTimeDialog("请选择开始时间");
                break;
            case R.id.my_course_update_hour_choise:
                mDialog.showCourseHourDialog("请选择上课课时");
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                submitRequest();
                break;
        }
    }

    private void submitRequest() {
        // The weekday label is turned back into a number before sending, the reverse of the
        // Utils.getWeek call used to display it.
        if (courseData.getText() != null)
            mParams.addParameter("day_index", Utils.getNum(courseData.getText().toString()));
        if (courseTime.getText() != null)
            mParams.addParameter("begin_time", courseTime.getText());
        if (courseHour.getText() != null)
            mParams.addParameter("use_hours", courseHour.getText());
        showProgressDialog("提交中", true);
         // The progress dialog shown above is dismissed in onFinished, which runs after success,
         // error or cancel.
         x.http().post(mParams,new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    mReturnResult = new Gson().fromJson(result,ReturnResult.class);
                    // The server message is shown for every parsed reply, whether or not it
                    // succeeded.
                    Utils.showToast(MyCourseUpdateActivity.this,mReturnResult.getMsg(),Toast.LENGTH_SHORT);
                    // Only the result "ok" closes the screen; any other result keeps the form open
                    // for another try. Calling equals on the literal also copes with a null
                    // result.
                    if(("ok").equals(mReturnResult.getResult())){
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows Utils.interinetDialog and leaves the form open.
                Utils.interinetDialog(MyCourseUpdateActivity.this);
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

    @Override
    public void okClick(String str, int type) {
        // Type 1 is start time, 2 is hour count and 3 is weekday; any other type changes no field
        // but still reruns the enable check below.
        switch (type) {
            case 1:
                courseTime.setTextColor(Color.parseColor("#333333"));
                courseTime.setText(str);
                break;
            case 2:
                courseHour.setTextColor(Color.parseColor("#333333"));
                courseHour.setText(str);
                break;
            case 3:
                courseData.setTextColor(Color.parseColor("#333333"));
                // The weekday picker's index is shifted before Utils.getWeek: "6" becomes "0" and
                // any other index n becomes n+1, so "0" becomes "1" and "5" becomes "6".
                courseData.setText(Utils.getWeek("6".endsWith(str) ? "0" : "" + (Integer.parseInt(str) + 1)));
                break;
        }
        // Enables submit only when all three labels are non-empty; once enabled, nothing here
        // disables it again.
        if(!TextUtils.isEmpty(courseData.getText().toString())&&!TextUtils.isEmpty(courseTime.getText().toString())&&
                !TextUtils.isEmpty(courseHour.getText().toString())){
            title_right.setTextColor(Color.parseColor("#ffffff"));
            title_right.setEnabled(true);
        }
    }
}

/*
 * Files a report against a question, a user answer or a teacher answer, chosen by the "reportCode"
 * extra 0, 1 or 2, with the target's "id". doLogicBeforeInitView builds the request for the
 * matching endpoint before any reason is chosen. Picking one of four preset reasons through reset,
 * or getting text back from ReportElseActivity, sets reportContext and checked, and the submit
 * button posts it. Posting requires a stored session key; the server reply is shown as a toast and
 * the page closes.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//三种举报类型，reportCode 0、1、2 分别对应提问、用户回答、老师回答，需要传入本页面
public class ReportActivity extends BaseActivity {

	private int reportCode;
	private String id, client_key;
	private RequestParams mParams;
	private ReturnResult mReturnResult;

	/**
	 * Parallel arrays: items[i] is the row with id items_id[i], and selects[i] is its check mark
	 * with id selects_id[i].
	 */
	private LinearLayout[] items = new LinearLayout[5];
	private ImageView[] selects = new ImageView[5];
	private int[] items_id = { R.id.anwser_detail_item1, R.id.anwser_detail_item2, R.id.anwser_detail_item3,
			R.id.anwser_detail_item4, R.id.anwser_detail_item5 };
	private int[] selects_id = { R.id.anwser_detail_item1_pressed, R.id.anwser_detail_item2_pressed,
			R.id.anwser_detail_item3_pressed, R.id.anwser_detail_item4_pressed, R.id.anwser_detail_item5_pressed };
	private String title;

	private String reportContext;
	/**
	 * selected is the index of the highlighted row and starts at 0; checked becomes 1 once a
	 * reason exists and gates submission.
	 */
	private int selected, checked;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.answer_datail_report);
	}

	@Override
	protected void doLogicBeforeInitView() {
		// 根据传递的类型判断具体的举报地址
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Any code other than 0, 1 or 2, including the default -1, leaves mParams null.
			reportCode = bundle.getInt("reportCode", -1);
			id = bundle.getString("id");
			title = bundle.getString("title");
		}

		initTitles(title != null ? title : "举报", 0, 0);
		title_left.setOnClickListener(this);
		// 提交button配置
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		// Grey until reset turns the submit text white.
		title_right.setTextColor(Color.parseColor("#bfbfbf"));
		title_right.setOnClickListener(this);

		switch (reportCode) {
		case 0:
			mParams = new RequestParams("http://app.example/UserAPP33/Report/ask");
			mParams.setConnectTimeout(10000);
			mParams.addParameter("ask_id", id);
			break;
		case 1:
			mParams = new RequestParams("http://app.example/UserAPP33/Report/reportUserAnswer");
			mParams.setConnectTimeout(10000);
			mParams.addParameter("element_id", id);
			break;
		case 2:
			mParams = new RequestParams("http://app.example/UserAPP33/Report/reportTeacherAnswer");
			mParams.setConnectTimeout(10000);
			mParams.addParameter("element_id", id);
			break;
		}

		if (mParams != null) {
			// client_key comes from the "android_id" preference, or an empty string when that is
			// absent.
			client_key = (String) SharedPreferencesUtils.getParam(this, "android_id", "");
			mParams.addParameter("client_key", client_key);
		}
	}

	@Override
	protected void initView() {
		for (int i = 0; i < items.length; i++) {
			items[i] = (LinearLayout) findViewById(items_id[i]);
			items[i].setOnClickListener(this);
		}
		for (int i = 0; i < items.length; i++) {
			selects[i] = (ImageView) findViewById(selects_id[i]);
		}
	}

	@Override
	protected void doLogicAfterInitView() {

	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.anwser_detail_item1:
			reset(0);
			break;
		case R.id.anwser_detail_item2:
			reset(1);
			break;
		case R.id.anwser_detail_item3:
			reset(2);
			break;
		case R.id.anwser_detail_item4:
			reset(3);
			break;
		case R.id.anwser_detail_item5:
			// The fifth row is never highlighted; its text comes back through onActivityResult,
			// which submits at once.
			startActivityForResult(ReportElseActivity.class, 0);
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			postReport(reportContext);

			break;
		}
	}

	private void postReport(String report) {
		// Disabled while the checks run so repeated taps don't post twice; each failing branch
		// enables it again, and a post enables it again in onFinished.
		title_right.setEnabled(false);
		// checked 0 means no reason has been chosen; an empty "app_session_key" means the user is
		// not logged in, which brings up a prompt whose OK opens LoginActivity.
		if (checked == 0) {
			shortToast("请输入举报原因");
			title_right.setEnabled(true);
		} else if ("".equals(SharedPreferencesUtils.getParam(this, "app_session_key", ""))) {
			// 未登录时展示提示框
			DialogWhiteManager dialog = new DialogWhiteManager(this);

			// 定义按钮内容
			dialog.setNullTypeButton("确定");

			// 展示提示框
			dialog.showLoadingDialog("提示", "请登录后举报，是否跳转登录界面？");

			// 创建监听的回调方法
			dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

				@Override
				public void isOk() {
					startActivity(LoginActivity.class);
				}
			});
			title_right.setEnabled(true);
		} else {
			Log.i("sss", "id->" + id + ";report->" + report);
			if (report != null) {
				// A null reason sends no report_reson parameter.
				mParams.addParameter("report_reson", report);
			}

			showProgressDialog("请稍等...", true);

			x.http().post(mParams, mCommonCallback);
		}
	}

	private CommonCallback<String> mCommonCallback = new CacheCallback<String>() {

		@Override
		public boolean onCache(String result) {
			// Returning false means a cached response is not used in place of the network reply.
			return false;
		}

		@Override
		public void onSuccess(String result) {
			if (!TextUtils.isEmpty(result)) {
				// 打印请求的数据
				Log.i("ReturnResult", "" + result);
				mReturnResult = new Gson().fromJson(result, ReturnResult.class);
				// Comparing from the literal also treats a null result field as failure.
				if ("ok".equals(mReturnResult.getResult())) {
					setResult(RESULT_OK);
					Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				} else {
					// 请求失败
					Toast.makeText(ReportActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
				}

				// The page closes on either reply, but an empty body leaves it open.
				finish();
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Errors only show a toast; the page stays open and onFinished enables submit again.
			Toast.makeText(ReportActivity.this, "发生了未知的错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancelled(CancelledException cex) {

		}

		@Override
		public void onFinished() {
			title_right.setEnabled(true);
			dismissProgressDialog();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK carrying data has an effect; 272 from ReportElseActivity's back path
		// changes nothing here.
		if (resultCode == 272) {
			if (data == null) {
				return;
			}
		}
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			reportContext = data.getStringExtra("report");
			checked = 1;
			postReport(reportContext);
		}
	}

	/**
	 * Moves the highlight from the previous row to row select and loads its preset reason from
	 * string resources; for example, reset(2) after row 0 hides selects[0], shows selects[2] and
	 * sets reportContext from R.string.changshixingcuowu.
	 */
	private void reset(int select) {
		checked = 1;
		title_right.setTextColor(Color.parseColor("#ffffff"));
		selects[selected].setVisibility(View.GONE);
		selects[select].setVisibility(View.VISIBLE);
		items[selected].setBackgroundColor(Color.parseColor("#ffffff"));
		items[select].setBackgroundColor(Color.parseColor("#f0f9fe"));
		switch (select) {
		case 0:
			reportContext = getResources().getString(R.string.eyiguanggao);
			break;
		case 1:
			reportContext = getResources().getString(R.string.seqingdisu);
			break;
		case 2:
			reportContext = getResources().getString(R.string.changshixingcuowu);
			break;
		case 3:
			reportContext = getResources().getString(R.string.zhishidiancuowu);
			break;
		}
		selected = select;

	}
}

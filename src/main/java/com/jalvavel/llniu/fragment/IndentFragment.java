/*
 * Shows one tab of the user's order list by posting the stored session token to the orders
 * endpoint, parsing the JSON reply into MyIndentInfo items and keeping those whose status title
 * fits this tab's title. onCreateView reads the title and builds mParams, which postRequest then
 * reuses for every load. Pulling down reloads two seconds later through the handler. Tapping a row
 * opens MyIndentDetailActivity with request code 272, and a result code of 272 reloads the list.
 */
package com.jalvavel.llniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.MyIndentAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.MyIndentInfo;
import com.jalvavel.llniu.student.MyIndentDetailActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

//我的订单的fragment
public class IndentFragment extends BaseFragment {

	private TextView mDefault;
	private List<MyIndentInfo> mDatas;
	private MyIndentAdapter adapter;
	private ListView mListView;
	private SwipeRefreshLayout mRefresh;
	private View mView;
	public final static String BUNDLE_TITLE = "title";
	private String mTitle;
	private RequestParams mParams;
	/**
	 * Receives the delayed message from the pull-to-refresh listener; on what 272 it first stops
	 * the spinner and then requests again, so the reload is deferred by 2000 ms rather than run
	 * inside onRefresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 272:
				mRefresh.setRefreshing(false);
				postRequest();
				break;
			}
		}
	};

	/**
	 * Stores the tab title in the arguments; onCreateView reads it back, and the title later
	 * decides which orders onSuccess keeps.
	 */
	public static IndentFragment newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);
		IndentFragment fragment = new IndentFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitle = bundle.getString(BUNDLE_TITLE);
			// The token comes from shared preferences with an empty string as default and is sent
			// as the token field, with a 10000 ms connect timeout.
			String token = (String) SharedPreferencesUtils.getParam(
					getActivity(), "app_session_key", "");
			mParams = new RequestParams("https://api.example/UserAPP33/MyOrders/index");
			mParams.setConnectTimeout(10000);
			mParams.addParameter("token", token);
		}

		mView = inflater.inflate(R.layout.fragment_my_indent, container, false);
		return mView;
	}

	@Override
	protected void doLogicBeforeInitView() {
		mDatas = new ArrayList<>();
	}

	@Override
	protected void initView() {
		mListView = (ListView) mView.findViewById(R.id.fragment_indent_list);
		mDefault = (TextView) mView.findViewById(R.id.fragment_indent_default);
		mRefresh = (SwipeRefreshLayout) mView
				.findViewById(R.id.fragment_indent_refresh);
		// A one-pixel-high TextView as wide as BaseActivity.mWidth, in the background color,
		// serves as the list header, so the first order sits at list position 1.
		TextView tv = new TextView(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(BaseActivity.mWidth, 1);
		tv.setBackgroundColor(getActivity().getResources().getColor(
				R.color.backgroup_color));
		tv.setLayoutParams(lp);
		mListView.addHeaderView(tv);
		// 设置适配器
		adapter = new MyIndentAdapter(mContext);
		mListView.setAdapter(adapter);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 272 reloads; the request code is not checked.
		if (resultCode == 272) {//返回结果后刷新数据
			postRequest();
		}
	};

	@Override
	protected void doLogicAfterInitView() {
		// The loading dialog is shown only on the tab titled 全部, but onFinished dismisses it after
		// every request.
		if ("全部".equals(mTitle))
			showProgressDialog("正在加载...", true);
		// 从网络获取数据
		postRequest();
		mRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						handler.sendEmptyMessageDelayed(
								272, 2000);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and is ignored; position 1 maps to adapter item 0,
				// position 2 to item 1, and so on.
				if (position != 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("indent",
							adapter.getItem(position - 1));
					startActivityForResult(MyIndentDetailActivity.class,
							bundle, 272);
				}
			}
		});
	}

	@Override
	protected void onEventClick(View v) {

	}

	// 请求数据
	private void postRequest() {
		x.http().post(mParams, new org.xutils.common.Callback.CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				// Returns false so a cached response is not taken in place of the network reply.
				return false;
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(mContext, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				// An empty reply leaves the list and the empty-state view as they were.
				if (!TextUtils.isEmpty(result)) {
					Log.i("ssssss", result);
					try {
						// The reply must be a JSON array of orders; any parse or filtering
						// exception lands in the catch below and shows the same toast as a network
						// error.
						mDatas = new Gson().fromJson(result,
								new TypeToken<ArrayList<MyIndentInfo>>() {
								}.getType());
						List<MyIndentInfo> mData = new ArrayList<>();
						if ("待支付".equals(mTitle)) {
							mDefault.setText(mContext.getResources().getText(
									R.string.have_no_indent_dzf));
							for (int i = 0; i < mDatas.size(); i++) {
								if ("待支付".equals(mDatas.get(i).getStatetitle())) {
									mData.add(mDatas.get(i));
								}
							}

						} else if ("已支付".equals(mTitle)) {
							mDefault.setText(mContext.getResources().getText(
									R.string.have_no_indent_yzf));
							for (int i = 0; i < mDatas.size(); i++) {
								if ("已支付".equals(mDatas.get(i).getStatetitle())) {
									mData.add(mDatas.get(i));
								}
							}
						} else if ("退款".equals(mTitle)) {
							mDefault.setText(mContext.getResources().getText(
									R.string.have_no_indent_tk));
							for (int i = 0; i < mDatas.size(); i++) {
								// The refund tab keeps orders with either of two status titles,
								// 已退款 and 退款中.
								if ("已退款".equals(mDatas.get(i).getStatetitle())
										|| "退款中".equals(mDatas.get(i).getStatetitle())) {
									mData.add(mDatas.get(i));
								}
							}
						} else {
							// Any other title, such as 全部, shows the whole parsed list and leaves
							// the empty-state text unchanged.
							mData = mDatas;
						}
						// Both views are reset first so a non-empty reply brings the list back
						// after an empty one hid it; with zero matching orders the empty-state
						// text replaces the refresh layout.
						mDefault.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
						if (mData.size() <= 0) {
							mDefault.setVisibility(View.VISIBLE);
							mRefresh.setVisibility(View.GONE);
						}
						adapter.setDatas(mData);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}			
			

		});
	}
}

/*
 * Shows a paged list of events fetched from a server, filtered by one of two scopes chosen in a
 * popup. GetEvent works out the city parameter from the current scope, then GetEventRequest posts
 * the page number and city and parses the JSON array into EventInfo objects. Three shared fields
 * drive paging: index is the page number, isLoadMore decides whether a response replaces or
 * appends to the adapter, and isAddMore allows another page only after a full page of ten or more.
 * Pull-to-refresh and a scope change reset to page one, and scrolling to the bottom advances it.
 * The chosen scope is kept in shared preferences and read back in onResume.
 */
package com.jalvavel.llniu.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.EventAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.EventInfo;
import com.jalvavel.llniu.student.EventDetailsActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.LocalPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 活动
 *
 */
public class EventFragment extends BaseFragment {
    private View mView;
    private ListView event_all_lv;
    private TextView txt_name;
    private TextView txt_left;
    private LinearLayout fragment_event_lin;
    private SwipeRefreshLayout fragment_event_lv;
    /**
     * 筛选条件
     */
    private String address;
    private EventAdapter eventAdapter;
    /**
     * 筛选方式
     */
    private String addressed = "全国";
    /**
     * 筛选弹窗
     */
    private LocalPopupWindow local;
    private int selected = 1;
    private TextView event_default;
    private EventInfo eventInfo;
    /**
     * 是否有更多数据
     */
    private boolean isAddMore = true;
    /**
     * Page number sent as "p". It starts at 1, is raised by a scroll to the bottom, and is lowered
     * again when a next-page request fails.
     */
    private int index = 1;
    /**
     * Holds only the last page parsed, not the whole list; the adapter keeps the accumulated rows.
     */
    private List<EventInfo> eventInfos;
    /**
     * 下次请求的数据是否追加到列表
     */
    private boolean isLoadMore;
    private String eventId;
    /**
     * 跳转url
     */
    private String eventUrl;
    private int showDialog;
    private long newTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_event, container, false);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void doLogicBeforeInitView() {
        index = 1;
        isLoadMore = false;
        // Stores the initial scope under the same key onResume reads, so the left label shows it
        // when the fragment resumes.
        SharedPreferencesUtils.setParam(getActivity(), "addressed", addressed);
        // The popup reports the position of the tapped option, 0 or 1, along with its text.
        local = new LocalPopupWindow(mContext,
                Arrays.asList("全国", "当地"));
        // First load: index is 1 and isLoadMore is false, so the response replaces the adapter
        // data.
        GetEvent();
        local.setOnCurseSelectedListener(new LocalPopupWindow.OnCurseSelectedListener() {
            @Override
            public void onSelected(int index, String name) {
                // A scope change restarts at page 1 and replaces the list. The callback's own
                // index parameter hides the field, which is why the field is reached through
                // EventFragment.this.
                isLoadMore = false;
                EventFragment.this.index = 1;
                addressed = name;
                isAddMore = true;
                txt_left.setText(name);
                SharedPreferencesUtils.setParam(getActivity(), "addressed", addressed);
                GetEvent();
                local.dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        event_all_lv = (ListView) mView.findViewById(R.id.event_all_lv);
        txt_name = (TextView) mView.findViewById(R.id.txt_name);
        txt_left = (TextView) mView.findViewById(R.id.txt_left);
        fragment_event_lin = (LinearLayout) mView.findViewById(R.id.fragment_event_lin);
        fragment_event_lv = (SwipeRefreshLayout) mView.findViewById(R.id.fragment_event_lv);
        event_default = (TextView) mView.findViewById(R.id.event_default);
        // Starts empty and is replaced by each successful response.
        eventInfos = new ArrayList<EventInfo>();
        eventAdapter = new EventAdapter(getActivity());
        txt_left.setOnClickListener(this);
        event_all_lv.setAdapter(eventAdapter);
        fragment_event_lv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 in replace mode, so rows from earlier pages are
                // dropped.
                isLoadMore = false;
                index = 1;
                GetEvent();
            }
        });
    }


    @Override
    protected void doLogicAfterInitView() {
        txt_name.setText("活动");
        event_all_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the row from the adapter by position and copies its fields into the
                // bundle, so the details screen gets all its data from the extras; request code 0.
                eventInfo = eventAdapter.getItem(position);
                Bundle bundle = new Bundle();
                eventId = eventInfo.getActivity_key();
                eventUrl = eventInfo.getActivity_url();
                bundle.putString("eventId", eventId);
                bundle.putString("eventUrl", eventUrl);
                bundle.putString("eventName",eventInfo.getActivity_name());
                bundle.putString("eventContent",eventInfo.getActivity_content());
                bundle.putString("eventImg",eventInfo.getActivity_image());
                bundle.putString("needTicket",eventInfo.getNeed_ticket());
                bundle.putInt("state",eventInfo.getState());
                startActivityForResult(EventDetailsActivity.class, bundle, 0);
            }
        });

        event_all_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Position of the last visible row, updated on every onScroll and compared when
            // scrolling stops.
            private int currentItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads more only when scrolling stops with the last row visible. Example: 20
                    // rows, first visible 15, 5 visible gives currentItem 19, equal to count - 1,
                    // so page index + 1 is requested.
                    if (currentItem == view.getCount() - 1) {
                        // 加载更多的监听
                        if (isAddMore) {
                            Log.i("ons", "onScrollStateChanged: 1111");
                            // The page number goes up before the request; onError lowers it again
                            // if that page fails.
                            index = index + 1;
                            GetEvent();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.txt_left:
                local.showPopupWindow(txt_left);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isAddMore = true;
        // Reads the stored scope back, or "" if the key is absent, and shows it on the label.
        addressed =(String) SharedPreferencesUtils.getParam(getActivity(), "addressed","");
        Log.i("onResume", "onResume: "+addressed);
        txt_left.setText(addressed);
    }

    /**
     * 获取活动
     */
    private void GetEvent() {
        // The dialog text tells a first-page load apart from a next-page load.
        if (index == 1) {
            showProgressDialog("正在加载...",true);
        } else {
            showProgressDialog("加载更多...",true);
        }
        // The second option sends the stored location as the city, falling back to the default
        // city when none is stored. The popup is then given the option position that matches the
        // scope.
        if (addressed.equals("当地")) {
            address = (String) SharedPreferencesUtils.getParam(getActivity(), "LocationAddress", "成都市");
            Log.i("eventfragment", "GetEvent: "+address);
            GetEventRequest();
            local.showNormal(1);
        } else {
            address = "全国";
            GetEventRequest();
            local.showNormal(0);
        }

    }

    private void GetEventRequest() {
        newTime=System.currentTimeMillis()/1000;
         RequestParams params = new RequestParams("http://app.example/UserAPP33/Index/actIndex");
        params.setConnectTimeout(10*1000);
        // The page number is sent as a string together with the city resolved in GetEvent.
        params.addParameter("p", index + "");
        params.addParameter("city", address);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("活动的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The whole body must be a JSON array. A parse failure is caught and
                        // leaves the adapter as it was.
                        eventInfos = new Gson().fromJson(result, new TypeToken<ArrayList<EventInfo>>() {
                        }.getType());
                        // In replace mode the adapter data is swapped, and isLoadMore turns true
                        // so later pages append. In both branches the placeholder shows only when
                        // the list ends up with zero rows.
                        if (!isLoadMore) {
                            eventAdapter.setDatas(eventInfos);
                            if (event_all_lv.getCount() == 0) {
                                event_default.setVisibility(View.VISIBLE);
                            } else {
                                event_default.setVisibility(View.GONE);
                            }
                            isLoadMore = true;
                        } else {
                            eventAdapter.addDatas(eventInfos);
                            if (event_all_lv.getCount() == 0) {
                                event_default.setVisibility(View.VISIBLE);
                            } else {
                                event_default.setVisibility(View.GONE);
                            }
                        }
                        // A page with fewer than 10 items is taken as the last one. Example: 7
                        // items stop further loads, while exactly 10 allow one more request, which
                        // may come back empty.
                        if (eventInfos.size() < 10) {
                            isAddMore = false;
                        } else {
                            isAddMore = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // Errors show a toast and keep the list; a failed next page takes the page number
                // back, so the next scroll asks for it again.
                Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                Log.i("error", "error");
                if (index > 1) {
                    index = index - 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // onFinished runs after both success and error. It stops the refresh spinner,
                // closes the progress dialog and shows the content container.
                if (fragment_event_lv.isRefreshing()){
                    fragment_event_lv.setRefreshing(false);
                }
                dismissProgressDialog();
                fragment_event_lin.setVisibility(View.VISIBLE);
            }
        });
    }

}

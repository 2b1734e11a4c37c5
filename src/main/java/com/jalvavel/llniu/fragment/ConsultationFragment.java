/*
 * Shows a list of news items under a swiping banner of top items that advances on its own, and
 * opens a detail screen when a row or banner page is tapped. initView builds the banner header,
 * attaches it to the list and sends a POST request; its reply is parsed with Gson into a top list
 * and a news list. The news list fills the list adapter, while the top list becomes banner pages,
 * indicator dots and the first title, and then autoplay starts. Autoplay runs on a Handler message
 * loop that the page-change listener pauses, resumes and resyncs as the user drags. topListBeans,
 * viewList and imageViews must stay in the same order, because banner positions index all three.
 */
package com.jalvavel.llniu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.ConsultationAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.ConsultInfo;
import com.jalvavel.llniu.student.ConsultInfoActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.view.HeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ConsultationFragment extends BaseFragment  {


    private View mView;
    private ViewPager viewpager;
    private ArrayList<View> viewList = new ArrayList<View>();
    private LinearLayout viewGroup;
    private ImageView[] imageViews;
    private ScheduledExecutorService scheduledExecutorService;
    private MyViewPagerAdapter pagerAdapter;
    private HeaderListView consultation_lv;
    private List<ConsultInfo.NewsListBean> newsListInfos;
    private ConsultationAdapter mAdapter;
    private ConsultInfo consultInfo;
    private View header;
    /**
     * Autoplay counter; the shown page is itemCount modulo the page count, and a page change
     * resets it to the selected position.
     */
    private int itemCount;
    private TextView viewpager_huodong;
    private TextView viewpager_title;
    private List<ConsultInfo.TopListBean> topListBeans;
    private ImageOptions mImageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up the list inside mView, so it depends on this view already being
        // inflated.
        mView = inflater.inflate(R.layout.fragment_consultation, container, false);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("oncreate","onCreate: ");
    }

    @Override
    protected void doLogicBeforeInitView() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // The same drawable is the placeholder while loading and the fallback on failure, so a
        // page never stays empty. FIT_XY stretches each image to fill its page.
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }

    @Override
    protected void initView() {
        newsListInfos = new ArrayList<>();
        topListBeans = new ArrayList<>();
        // The header is inflated with no parent because it is added to the list below instead of
        // to a container. Both lists start empty so the adapter and listeners have something to
        // read before the reply arrives.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager, null);
        viewpager = (ViewPager) header.findViewById(R.id.viewpager);
        viewGroup = (LinearLayout) header.findViewById(R.id.viewGroup);
        viewpager_title = (TextView) header.findViewById(R.id.viewpager_title);
        viewpager_huodong = (TextView) header.findViewById(R.id.viewpager_huodong);
        consultation_lv = (HeaderListView) mView.findViewById(R.id.consultation_lv);

        mAdapter = new ConsultationAdapter(getActivity());
        consultation_lv.addHeaderView(header,consultation_lv,false);
        consultation_lv.setAdapter(mAdapter);
        viewpager.setOnPageChangeListener(new NavigationPageChangeListener());
        // The request starts only after the header, pager and adapter exist, because its callback
        // writes into all of them.
        postRequest();
    }

    @Override
    protected void doLogicAfterInitView() {
        consultation_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),ConsultInfoActivity.class);
                ConsultInfo.NewsListBean newslistBean = new ConsultInfo.NewsListBean();
                // The item is fetched through the adapter that the list reports, at the clicked
                // position, so the row and its data match.
                newslistBean = (ConsultInfo.NewsListBean) parent.getAdapter().getItem(position);
                String newsId = newslistBean.getNews_id();
                String newsurl = newslistBean.getNews_url();
                intent.putExtra("key", "2");
                // A type of "1" picks the first of the two fixed labels; any other value,
                // including null, picks the second.
                if ("1".equals(newslistBean.getNews_type())) {
                    intent.putExtra("newsName", "新闻");
                } else {
                    intent.putExtra("newsName", "活动");
                }
                intent.putExtra("newsID", newsId);
                intent.putExtra("news_url", newsurl);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onEventClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Autoplay re-queues itself; its messages go with the fragment.
        handler.removeCallbacksAndMessages(null);
    }

    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    public static final int MSG_BREAK_SILENT = 3;
    public static final int MSG_PAGE_CHANGED = 4;
    /**
     * Delay in milliseconds between autoplay steps and before autoplay resumes.
     */
    public static final long MSG_DELAY = 3000;

    /**
     * Every message first drops any pending autoplay tick, so the message handled last decides
     * whether autoplay goes on. A drag (MSG_KEEP_SILENT) leaves it stopped, an idle state
     * (MSG_BREAK_SILENT) restarts it after MSG_DELAY, and a page change only resyncs the counter.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (handler.hasMessages(MSG_UPDATE_IMAGE)){
                handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    itemCount++;
                    // The count check avoids a modulo by zero when there are no top items. With 3
                    // pages and itemCount going from 2 to 3, 3 % 3 = 0 wraps back to the first
                    // page.
                    if (pagerAdapter.getCount() != 0){
                        viewpager.setCurrentItem(itemCount % pagerAdapter.getCount());
                        }
                    // The tick re-queues itself, which keeps autoplay going until another message
                    // removes it.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;

                case MSG_KEEP_SILENT:
                    break;

                case MSG_BREAK_SILENT:
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    itemCount = msg.arg1;
                    break;
            }
            return false;
        }
    });

    private void addImage(){
        // The list is emptied before rebuilding so that a second reply does not leave stale pages
        // in front of the new ones.
        if (viewList.size() > 0){
            viewList.clear();
        }

        for (int i = 0; i < topListBeans.size(); i++) {
            final ImageView iv = new ImageView(getActivity());
            final String imgUrl = topListBeans.get(i).getNews_image();
            // An item with no image path keeps a blank ImageView, so the page count still matches
            // topListBeans.
            if (!TextUtils.isEmpty(imgUrl)){
                // The image path is appended to a fixed server prefix, and the drawable arrives
                // asynchronously. Each callback fills only its own captured view, so the order in
                // which images arrive does not matter.
                x.image().loadDrawable("http://app.tutorapp.example/"+imgUrl,mImageOptions,new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        iv.setImageDrawable(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            viewList.add(iv);
        }
        // A new adapter is set on every rebuild, so the pager asks again for pages and the page
        // count.
        pagerAdapter = new MyViewPagerAdapter(viewList);
        viewpager.setAdapter(pagerAdapter);
    }

    public void initDots() {
        Log.i("initDots", "fillGuanggao: "+topListBeans.size());
        // One dot per top item, in the same order, so onPageSelected can index dots by page
        // position.
        imageViews = new ImageView[topListBeans.size()];
        if (viewGroup.getChildCount()>0){
            viewGroup.removeAllViews();
        }
        // 小圆点图片的参数
        for (int i = 0; i < topListBeans.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Layout size and padding are given in raw pixels, not dp.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            imageView.setPadding(5, 0, 5, 0);
            imageViews[i] = imageView;

            // 默认选中的是第一张图片，此时第一个小圆点是选中状态，其他不是
            if (i == 0) {
                imageViews[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.page_bluefocused));
            } else {
                imageViews[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.page_whitefocused));
            }
            viewGroup.addView(imageViews[i]);

        }
    }
    private void postRequest() {
        RequestParams params = new RequestParams("http://app.tutorapp.example/UserAPP33/Index/worldnews");
        // The connect timeout is 10 seconds; a timeout comes back through onError, and the dialog
        // is still closed in onFinished.
        params.setConnectTimeout(10000);

        showProgressDialog("正在加载...",true);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("咨询页面的数据",result);
                // A reply that comes after the fragment is detached is dropped: there is no screen
                // left to fill, and autoplay must not start again.
                if (!TextUtils.isEmpty(result) && isAdded()) {
                    Gson gson = new Gson();
                    consultInfo = gson.fromJson(result,ConsultInfo.class);
                    newsListInfos = consultInfo.getNews_list();
                    // Both lists are swapped for the parsed ones, so every later lookup by
                    // position reads the new data.
                    topListBeans = consultInfo.getTop_list();
                    Log.i("newsListInfos", "onSuccess: " + topListBeans.size());
                    // The title and label are set here for page 0, the same case that the first
                    // dot covers.
                    if (!topListBeans.isEmpty()) {
                        viewpager_title.setText(topListBeans.get(0).getNews_title());
                    }
                    mAdapter.setDatas(newsListInfos);
                    addImage();
                    initDots();
                    if (!topListBeans.isEmpty()) {
                        if (!topListBeans.get(0).getNews_type().equals("1")){
                            viewpager_huodong.setVisibility(View.VISIBLE);
                        }else {
                            viewpager_huodong.setVisibility(View.GONE);
                        }
                    }

                    // The first autoplay tick is queued only after the pages exist, so
                    // pagerAdapter is already set when it runs.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the dialog is closed
                // and the list shown in every case.
                dismissProgressDialog();
                consultation_lv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pages are the prebuilt views themselves, so each page key is its view and isViewFromObject
     * can compare by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)   {
            container.removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Index 0 puts the page first among the pager's children; the pager lays out pages by
            // their position, not by child order.
            container.addView(mListViews.get(position), 0);//添加页卡

            View view = mListViews.get(position);
            // The listener reads topListBeans by the same position, which matches because addImage
            // built viewList in top-list order. It is set again each time the page is created.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),ConsultInfoActivity.class);
                    intent.putExtra("newsID",topListBeans.get(position).getNews_id());
                    String url = topListBeans.get(position).getNews_url();
                    intent.putExtra("key", "2");
                    if (topListBeans.get(position).getNews_type().equals("1")){
                        intent.putExtra("newsName", "新闻");
                    }else {
                        intent.putExtra("newsName", "活动");
                    }
                    intent.putExtra("news_url", url);
                    startActivity(intent);
                }
            });

            return  mListViews.get(position);//返回该view对象
        }


        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Holds only because instantiateItem returns the very view it added.
            return view==object;
        }
    }

    class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position goes in arg1 so that the handler can reset itemCount, and the next
            // autoplay step moves on from the page the user chose.
            Message msg = Message.obtain();
            msg.what = MSG_PAGE_CHANGED;
            msg.arg1 = position;
            // Once the fragment is detached, no views are touched and no message is sent.
            if (isAdded()) {
                String newsurl = topListBeans.get(position).getNews_url();
                if (!topListBeans.get(position).getNews_type().equals("1")) {
                    viewpager_huodong.setVisibility(View.VISIBLE);
                } else {
                    viewpager_huodong.setVisibility(View.GONE);

                }
                viewpager_title.setText(topListBeans.get(position).getNews_title());
                // Exactly one dot, the one at the selected position, is highlighted; all others
                // are reset.
                for (int i = 0; i < imageViews.length; i++) {

                    if (position == i) {
                        imageViews[i].setImageDrawable(getResources().getDrawable(
                                R.drawable.page_bluefocused));
                    } else {
                        imageViews[i].setImageDrawable(getResources().getDrawable(
                                R.drawable.page_whitefocused));
                    }

                }
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // SCROLL_STATE_SETTLING is ignored on purpose, so autoplay stays stopped after a drag
            // until the pager comes to rest and reports idle.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    handler.sendEmptyMessage(MSG_BREAK_SILENT);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    handler.sendEmptyMessage(MSG_KEEP_SILENT);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Builds the course tab from three independent xUtils POST requests: a news banner, a
 * recommended-course list and a hot-teacher list filtered by the saved city, with a fixed default
 * city saved when none is stored. The banner response rebuilds the pager pages and dot indicators
 * and starts rotation. Rotation lives in the Handler, which reposts MSG_UPDATE_IMAGE every
 * MSG_DELAY ms, stops while the user drags or the fragment is paused, and resumes on scroll idle
 * or onResume. The shared itemCount links automatic advancing to manual swipes. A result code of
 * 0x999 from any activity started for a result reloads all three lists.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.CourseAdapter;
import com.jalvavel.llniu.adapter.TeacherAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.CourseInfo;
import com.jalvavel.llniu.beans.CourseViewpageInfo;
import com.jalvavel.llniu.beans.TeacherInfo;
import com.jalvavel.llniu.student.ConsultInfoActivity;
import com.jalvavel.llniu.student.CourseInfoActivity;
import com.jalvavel.llniu.student.GetPActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.student.TeacherDetailActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/***
 * @Description:课程界面
 */
public class CourseFragment extends BaseFragment {
    /**
     * Root of the inflated layout; initView finds every widget through it, so it must be set in
     * onCreateView first.
     */
    private View mView;
    private ScrollListView recommended_teacher_lv;
    private ScrollListView recommended_course_lv;
    private ViewPager viewPager;
    private LinearLayout viewGroup;
    private List<View> mViews;
    // 存放圆点的image数组
    private ImageView[] imageViews;
    /**
     * One ImageView per banner entry, rebuilt by addImage; MyViewPagerAdapter keeps this same list
     * object, not a copy.
     */
    private ArrayList<View> viewList = new ArrayList<View>();
    private TeacherAdapter teacherAdapter;
    private CourseAdapter courseAdapter;
    /**
     * Replaced wholesale by each successful response; the row click handlers index these lists by
     * position, so they must be the lists handed to the adapters.
     */
    private List<TeacherInfo> teacherInfos;
    private List<CourseInfo> courseInfos;
    /**
     * Null until the first banner response; addImage, initDots and banner clicks all read it by
     * index.
     */
    private List<CourseViewpageInfo> courseViewpageInfos;
    /**
     * Message codes for the Handler: advance one page, pause rotation, resume rotation, and record
     * the page a swipe landed on.
     */
    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    public static final int MSG_BREAK_SILENT = 3;
    public static final int MSG_PAGE_CHANGED = 4;
    // 轮播切换时间
    public static final long MSG_DELAY = 3000;
    // 当前的item
    private int itemCount;
    /**
     * True only between the first load and the first onPause, so the first onResume does not start
     * a second rotation chain while the banner response starts its own.
     */
    private boolean tabChange;
    private ScrollView scrollView;
    private String city;
    private TextView txt_name;
    private TextView txt_left;
    /**
     * Null until the first banner response; onResume checks it before resuming rotation.
     */
    private MyViewPagerAdapter pagerAdapter;

    private ImageOptions mImageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_course, container, false);
        return mView;
    }


    @Override
    protected void doLogicBeforeInitView() {
        // Built before any request so addImage can use it when banner images arrive.
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true) //  使用内存中的图片缓存
                .setFailureDrawableId(R.drawable.default_1) //  获取图片失败时显示的图片
                .setLoadingDrawableId(R.drawable.default_1) //  当获取图片要加载时显示的图片
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //  显示图片的方式
                .setAutoRotate(true) //  自动旋转(包括gif图片)
                .build();
        // getParam takes its return type from the default value; with "" the result is cast to
        // String.
        city = (String) SharedPreferencesUtils.getParam(getActivity(), "CourseCity", "");
        Log.i("city", "111: --->" + city);
        // An empty value means no city was ever chosen; the default is saved so later reads and
        // the teacher request see the same city.
        if (TextUtils.isEmpty(city)) {
            city = "成都市";
            SharedPreferencesUtils.setParam(getActivity(), "CourseCity", city);
        }
        // The three requests run in parallel in no set order. postRequest shows the progress
        // dialog and GetCourseRequest's onFinished closes it.
        postRequest();
        GetCourseRequest();
        GetTeacherRequest();
        tabChange = true;

    }

    @Override
    protected void initView() {
        recommended_course_lv = (ScrollListView) mView.findViewById(R.id.recommended_course_lv);
        recommended_teacher_lv = (ScrollListView) mView.findViewById(R.id.recommended_teacher_lv);
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        viewGroup = (LinearLayout) mView.findViewById(R.id.viewGroup);
        scrollView = (ScrollView) mView.findViewById(R.id.scrollView);
        txt_name = (TextView) mView.findViewById(R.id.txt_name);
        txt_left = (TextView) mView.findViewById(R.id.txt_left);
        // Lists start empty and are replaced when the responses arrive.
        teacherInfos = new ArrayList<>();
        courseInfos = new ArrayList<>();
        courseAdapter = new CourseAdapter(getActivity());
        teacherAdapter = new TeacherAdapter(getActivity());
        recommended_course_lv.setAdapter(courseAdapter);
        recommended_teacher_lv.setAdapter(teacherAdapter);
        txt_left.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new NavigationPageChangeListener());
        Log.i("city", "initView: --->"+city );
        txt_left.setText(city);
    }


    @Override
    protected void doLogicAfterInitView() {
        txt_name.setText("课程");
        recommended_course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in courseInfos, the same list given to courseAdapter.
                String c_id = courseInfos.get(position).getC_id();
                Intent intent = new Intent(getActivity(), CourseInfoActivity.class);
                intent.putExtra("c_id",c_id);
                startActivity(intent);
            }
        });
        recommended_teacher_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("t_id", teacherInfos.get(position).getT_id());
                bundle.putString("name", teacherInfos.get(position).getTeacher_name());
                startActivity(TeacherDetailActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.txt_left:
                // Request code 0; onActivityResult reloads everything when the result code is
                // 0x999.
                startActivityForResult(GetPActivity.class, 0);
                break;
        }

    }

    //添加图片
    private void addImage() {
        // Cleared so a reload after a city change replaces the old pages instead of adding to
        // them.
        if (viewList.size() > 0) {
            viewList.clear();
        }
        for (int i = 0; i < courseViewpageInfos.size(); i++) {
            final ImageView iv = new ImageView(getActivity());
            String imgUrl = courseViewpageInfos.get(i).getNew_image();
            // An entry with no image still gets a blank page, so page count, dot count and
            // courseViewpageInfos indexes stay equal.
            if (TextUtils.isEmpty(imgUrl)) {
            } else {
                // The relative path is joined to the server base. The drawable is set only in
                // onSuccess, so on error the page stays blank.
                x.image().loadDrawable("http://app.tutoring.example/" + imgUrl
                        , mImageOptions
                        , new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                iv.setImageDrawable(result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            }
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            viewList.add(iv);
        }
        // A new adapter each load replaces the previous one on the pager.
        pagerAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 初始化圆点
     */
    public void initDots() {
        Log.i("initDots",  "fillGuanggao: "+courseViewpageInfos.size() );
        imageViews = new ImageView[courseViewpageInfos.size()];
        // Reset so the first dot is highlighted and auto-advance counts from page 0 again.
        itemCount = 0;
        // Old dots are removed before the new set is added.
        if(viewGroup.getChildCount()>0){
            viewGroup.removeAllViews();
        }
        for (int i = 0; i < courseViewpageInfos.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is 30 by 30 pixels with 5 pixels of side padding.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            imageView.setPadding(5, 0, 5, 0);
            imageViews[i] = imageView;
            if (i == itemCount) {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_bluefocused));
            } else {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_whitefocused));
            }
            viewGroup.addView(imageViews[i]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again because the city picker may have saved a new value while this fragment was
        // paused.
        city = (String) SharedPreferencesUtils.getParam(getActivity(), "CourseCity", "");
        Log.i("city", "onResume: dsdf" +city);
        if (TextUtils.isEmpty(city)) {
            city = "成都市";
        }
        txt_left.setText(city);
        // Resume rotation only after a real pause, and only if a banner has been built.
        if (!tabChange) {
            if (pagerAdapter != null) {
                handler.sendEmptyMessage(MSG_BREAK_SILENT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the fragment has been paused, so the next onResume restarts rotation.
        tabChange = false;
        // MSG_KEEP_SILENT has no case body; the pause works because handleMessage first removes
        // any pending MSG_UPDATE_IMAGE.
        handler.sendEmptyMessage(MSG_KEEP_SILENT);
    }

    // 改变点点颜色
    private void changeDots(int position) {

        // imageViews has one dot per banner entry, as sized in initDots.
        for (int i = 0; i < imageViews.length; i++) {
            if (position == i) {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_bluefocused));
            } else {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_whitefocused));
            }
        }
    }

    // 首页课程
    private void GetCourseRequest() {
        // Sends no city parameter.
        RequestParams params = new RequestParams("http://app.tutoring.example/UserAPP33/Index/index");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("课程的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // If parsing throws, the exception is printed and both courseInfos and the
                        // adapter keep their old data.
                        courseInfos = new Gson().fromJson(result, new TypeToken<ArrayList<CourseInfo>>() {
                        }.getType());
                        courseAdapter.setDatas(courseInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Of the three requests, only this one shows a toast on network errors.
                Toast.makeText(mContext, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog is closed and the
                // page shown scrolled to the top even when this request fails.
                dismissProgressDialog();
                scrollView.smoothScrollTo(0, 0);
                scrollView.setVisibility(View.VISIBLE);
            }
        });

    }


    //首页图片滚播
    private void postRequest() {
        RequestParams params = new RequestParams("http://app.tutoring.example/UserAPP33/Index/news");
        // 10000 ms connect timeout.
        params.setConnectTimeout(10000);
        showProgressDialog("正在加载...", true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("课程页面的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    // Pages are built before dots, and initDots resets itemCount; then
                    // MSG_BREAK_SILENT schedules the first advance after MSG_DELAY.
                    courseViewpageInfos = new Gson().fromJson(result, new TypeToken<ArrayList<CourseViewpageInfo>>() {
                    }.getType());
                    addImage();
                    initDots();
                    handler.sendEmptyMessage(MSG_BREAK_SILENT);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });

    }

    // 热门老师
    private void GetTeacherRequest() {
        RequestParams params = new RequestParams("http://app.tutoring.example/UserAPP33/Index/hotTeachers");
        params.setConnectTimeout(10000);
        // Hot teachers are filtered by the current city.
        params.addParameter("city", city);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("教师的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // As with courses, a parse failure keeps the previous teacher list.
                        teacherInfos = new Gson().fromJson(result, new TypeToken<ArrayList<TeacherInfo>>() {
                        }.getType());
                        teacherAdapter.setDatas(teacherInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code reloads; other results, such as returning from a banner page,
        // change nothing.
        if (resultCode == 0x999) {
            city = (String) SharedPreferencesUtils.getParam(getActivity(),"CourseCity", "");
            Log.i("city", "onResume: dsdf" +city);
            if (TextUtils.isEmpty(city)) {
                city = "成都市";
            }
            // Each reload sends MSG_BREAK_SILENT again, and handleMessage drops any pending
            // advance first, so at most one rotation chain runs.
            postRequest();
            GetCourseRequest();
            GetTeacherRequest();
        }
    }

    //适配器
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * The same list object passed in, so pages added later to viewList show up here too.
         */
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view that instantiateItem added for this position.
            container.removeView(mListViews.get(position));
        }

        /**
         * 获得当前界面数
         */
        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * 初始化position位置的界面
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Adds the page at child index 0 and returns the view itself as the key object, which
            // isViewFromObject compares by identity.
            container.addView(mListViews.get(position), 0);
            mListViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ConsultInfoActivity.class);
                    intent.putExtra("key", "1");
                    // Reads courseViewpageInfos at click time; this works because addImage adds
                    // exactly one page per entry, in order.
                    String new_id = courseViewpageInfos.get(position).getNew_id();
                    intent.putExtra("newsID", new_id);
                    String url = courseViewpageInfos.get(position).getNew_content_url();
                    intent.putExtra("newsName", "课程介绍");
                    intent.putExtra("news_url", url);
                    startActivityForResult(intent, 0);
                }
            });
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself.
            return view == object;
        }
    }

    class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging pauses rotation; reaching idle reschedules the next advance after
            // MSG_DELAY.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    handler.sendEmptyMessage(MSG_KEEP_SILENT);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    handler.sendEmptyMessage(MSG_BREAK_SILENT);
                    break;
                default:
                    break;
            }

        }
        @Override
        public void onPageSelected(int position) {
            // Message.obtain reuses a pooled message; arg1 carries the new position to the
            // Handler.
            Message msg = Message.obtain();
            msg.what = MSG_PAGE_CHANGED;
            msg.arg1 = position;
            // Skipped when the fragment is not attached, since changeDots needs getResources.
            if (isAdded()) {
                changeDots(position);
                handler.sendMessage(msg);
            }
        }

    }
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment, the same thread
     * as the views it changes.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Clearing any pending advance at the start of every message keeps at most one queued;
            // MSG_PAGE_CHANGED clears it too, and only a later MSG_BREAK_SILENT or
            // MSG_UPDATE_IMAGE queues another.
            if (handler.hasMessages(MSG_UPDATE_IMAGE)) {
                handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    itemCount++;
                    // Guards the modulo against zero pages. With 4 pages and itemCount raised to
                    // 5, the pager moves to page 1.
                    if (pagerAdapter.getCount() != 0) {
                        viewPager.setCurrentItem(itemCount % pagerAdapter.getCount());
                    }
                    // Reposting keeps the rotation chain going until a pause message removes it.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                            MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    break;
                case MSG_BREAK_SILENT:
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                            MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // Syncs the counter with the page the user or pager actually reached, so the
                    // next advance goes on from there.
                    itemCount = msg.arg1;
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage after this
            // callback.
            return false;
        }
    });


}

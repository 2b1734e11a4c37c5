/*
 * Shows one course's details: the course id from the launching intent is posted to the course-info
 * endpoint, and Gson parses the JSON reply into CourseDetailsInfo, whose parts fill the text
 * views, the comment list and a combined video-and-photo grid. The bean lists and cdataBean are
 * shared fields that only the request callback assigns, so initPhotos and initData must run after
 * that assignment. Grid taps open an image viewer or play a video, with a data-usage warning when
 * not on Wi-Fi. Buying first rechecks the stored session token with the member endpoint, and
 * results from the login and order screens either close this screen or reload the token.
 */
package com.jalvavel.llniu.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.CourseCommentAdapter;
import com.jalvavel.llniu.adapter.CoursePhotoAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.CourseDetailsInfo;
import com.jalvavel.llniu.beans.MySelfBean;
import com.jalvavel.llniu.utils.NetWorkUtil;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.ScrollGridView;
import com.jalvavel.llniu.view.ScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 课程详情
 *
 */
public class CourseInfoActivity extends BaseActivity {
    private TextView suitable_for_people, form_of_class, buy_course,
            telephone_counseling, highlight_the_teaching, teaching_idea,
            added_services,course_price, course_num, course_total_price,course_favorable;
    private ImageView course_info_img;
    private ScrollView scrollView;
    /**
     * c_id comes from the launching intent. token is the stored session key and is empty when the
     * user is not logged in. commentNum is the server's comment count and stays null until the
     * detail response arrives.
     */
    private String c_id,token,commentNum;

    private CourseDetailsInfo courseDetailsInfo;
    private Intent intent;
    private ScrollListView course_comment_lv;
    private RelativeLayout more_comment,more_video_and_photo;
    private TextView comment_num;
    private ScrollGridView course_detail_fengcai;
    private CourseCommentAdapter mAdapter;
    private CoursePhotoAdapter adapterFengcai;
    private List<CourseDetailsInfo.IdataBean> idataBeanList;
    private List<CourseDetailsInfo.FeaturelistBean> featurelist;
    private List<CourseDetailsInfo.VdataBean> vdataBeanList;
    private List<CourseDetailsInfo.CommentdataBean> commentdataBeanList;
    /**
     * Holds the videos followed by the photos, in that order. The grid adapter indexes into this
     * list, so image tap positions are offset by the video count.
     */
    private List<Object> mDatas;
    private CourseDetailsInfo.CdataBean cdataBean;
    private String imgUrl,courseName;//课程的图片地址和课程名称；
    private ImageOptions mImageOptions;
    private MySelfBean mySelfBean;
    /**
     * Full image addresses in photo order, handed to ImgsPopupWindow. The list is rebuilt only
     * when a response contains at least one photo.
     */
    private List<String> imgUrls;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_course_info);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Built before postRequest starts, because initData binds the header image with these
        // options. Images are sized to the screen width by 180dp and stretched with FIT_XY.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.getScreenWidth(), DensityUtil.dip2px(180))
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.nopictures)
                .setLoadingDrawableId(R.drawable.nopictures)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
        intent = getIntent();
        c_id =intent.getStringExtra("c_id");
        // The empty-string default means a missing key reads as not logged in.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        // The request starts before initView, but its callbacks use mAdapter, comment_num and
        // scrollView, which initView creates. They therefore rely on initView having run before
        // the response is delivered.
        postRequest();
    }

    @Override
    protected void initView() {
        course_info_img = (ImageView) findViewById(R.id.course_info_img);
        suitable_for_people = (TextView) findViewById(R.id.suitable_for_people);
        form_of_class = (TextView) findViewById(R.id.form_of_class);
        buy_course = (TextView) findViewById(R.id.buy_course);
        telephone_counseling = (TextView) findViewById(R.id.telephone_counseling);
        highlight_the_teaching = (TextView) findViewById(R.id.highlight_the_teaching);
        teaching_idea = (TextView) findViewById(R.id.teaching_idea);
        added_services = (TextView) findViewById(R.id.added_services);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        course_price = (TextView) findViewById(R.id.course_price);
        course_num = (TextView) findViewById(R.id.course_num);
        course_total_price = (TextView) findViewById(R.id.course_total_price);
        course_favorable = (TextView) findViewById(R.id.course_favorable);
        course_comment_lv = (ScrollListView) findViewById(R.id.course_comment_lv);
        more_comment = (RelativeLayout) findViewById(R.id.more_comment);
        comment_num = (TextView) findViewById(R.id.comment_num);
        more_video_and_photo = (RelativeLayout) findViewById(R.id.more_video_and_photo);
        course_detail_fengcai = (ScrollGridView) findViewById(R.id.course_detail_fengcai);
        initTitles("", 0, 0);
        mDatas=new ArrayList<>();
        imgUrls=new ArrayList<>();
        mAdapter = new CourseCommentAdapter(this);
        adapterFengcai = new CoursePhotoAdapter(this);
        // All of these clicks are routed to onEventClick, which switches on the view id.
        title_left.setOnClickListener(this);
        buy_course.setOnClickListener(this);
        telephone_counseling.setOnClickListener(this);
        more_comment.setOnClickListener(this);
        more_video_and_photo.setOnClickListener(this);
        course_comment_lv.setAdapter(mAdapter);
        course_detail_fengcai.setAdapter(adapterFengcai);

    }

    @Override
    protected void doLogicAfterInitView() {
        course_detail_fengcai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保存用于判断的返回结果的ItemView的类型，图片界面：0；视频界面：1
                int itemViewType = adapterFengcai.getItemViewType(position);
                // Image items open the popup viewer. Video items play at once only on a Wi-Fi
                // connection; on any other network type, showDialog names the network and asks for
                // confirmation first. Either way the video path is the server base address plus
                // the bean's relative video_url.
                if(itemViewType==CoursePhotoAdapter.ITEM_IMG){
                    // Photos follow the videos in mDatas, so the video count is subtracted. With 2
                    // videos, tapping grid position 3 opens image index 1.
                    ImgsPopupWindow pop = new ImgsPopupWindow(CourseInfoActivity.this, imgUrls, position-(vdataBeanList==null?0:vdataBeanList.size()));
                    pop.showAtLocation(scrollView, Gravity.CENTER, 0, 0);
                }else if(itemViewType==CoursePhotoAdapter.ITEM_VIDEO){
                    //播放视频
                    if("WIFI".equals(NetWorkUtil.GetNetworkType(CourseInfoActivity.this))){
                        Bundle bundle=new Bundle();
                        bundle.putString("videoPath","http://app.coursehub.example/"+((CourseDetailsInfo.VdataBean) adapterFengcai.getItem(position)).getVideo_url());
                        startActivity(VideoPlayerActivity.class, bundle);
                    }else{
                        //提示对话框；
                        showDialog(NetWorkUtil.GetNetworkType(CourseInfoActivity.this),"http://app.coursehub.example/"+((CourseDetailsInfo.VdataBean) adapterFengcai.getItem(position)).getVideo_url());
                    }
                }
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.buy_course://立即购课界面跳转
               // Even a non-empty token is checked with the server by isLogin before the order
               // screen opens. With no token, the reminder dialog leads to LoginActivity.
               if(!TextUtils.isEmpty(token)){
                   isLogin();
               }else{
                   remindDialog("您尚未登录，前去登录");
               }
                break;
            //电话咨询
            case R.id.telephone_counseling:
                // The message and the tel: URI carry the same number, so confirming with
                // ACTION_VIEW opens the dialer with it.
                sureDialog("400-000-0000", "tel:400-000-0000");
                break;
            case R.id.more_video_and_photo:
                Bundle bundle = new Bundle();
                bundle.putString("c_id", c_id);
                startActivity(CoursePhotoActivity.class, bundle);
                break;
            case R.id.more_comment:
                // courseName and commentNum are still null if this is tapped before the detail
                // response arrives. CourseMoreCommentActivity looks up comments by the course
                // name.
                Intent intent = new Intent(CourseInfoActivity.this, CourseMoreCommentActivity.class);
                intent.putExtra("courseName",courseName);
                intent.putExtra("commentNum",commentNum);
                startActivity(intent);
                break;

        }
    }

    /**
     * Fills the views from cdataBean and featurelist, so both must already be set by the detail
     * response. Each feature is written on its own line, with a newline after the last one as
     * well. The total is the hour price times the hour count: price "120.5" and count "10" give
     * 1205, shown as "1205.00元".
     */
    private void initData() {
        courseName=cdataBean.getCourse_name();
        suitable_for_people.setText(cdataBean.getTarget_user());
        form_of_class.setText(cdataBean.getCourse_form());
        imgUrl=cdataBean.getCourse_image();
        title_name.setText(courseName);
        x.image().bind(course_info_img, "http://app.coursehub.example/"+imgUrl, mImageOptions);
        StringBuffer buffer=new StringBuffer();
        for (int i=0;i<featurelist.size();i++){
            buffer.append(featurelist.get(i).getFeature_content());
            buffer.append("\n");
        }
        highlight_the_teaching.setText(buffer.toString());
        teaching_idea.setText(cdataBean.getCourse_idea());
        added_services.setText(cdataBean.getCourse_other());
        course_price.setText(cdataBean.getHour_price()+"元/课时");
        course_num.setText(cdataBean.getHour_count()+"课时（每课时"+
                cdataBean.getHour_length()+"分钟）");
        // The pattern always keeps two decimals and drops a leading zero, so a total of 0.5 shows
        // as ".50".
        DecimalFormat df = new DecimalFormat("###.00");
        course_total_price.setText(df.format(Float.parseFloat(cdataBean.getHour_price())*
                Integer.parseInt(cdataBean.getHour_count()))+"元");
        course_favorable.setText(cdataBean.getDiscount_remark());
    }

    /**
     * Rebuilds mDatas with the videos first and the photos second, then passes it to the grid
     * adapter. A null or empty list is skipped. imgUrls keeps its previous contents when there are
     * no photos.
     */
    private void initPhotos(List<CourseDetailsInfo.IdataBean> photoData,List<CourseDetailsInfo.VdataBean> videoData) {
        Log.i("mDatas", "photoLoading");
        mDatas.clear();
        if(videoData!=null&&videoData.size()>0){
            mDatas.addAll(videoData);
        }
        if(photoData!=null&&photoData.size()>0){
            mDatas.addAll(photoData);
            //构建图片地址集合
            imgUrls.clear();
            for(CourseDetailsInfo.IdataBean imgBean:photoData){
                imgUrls.add("http://app.coursehub.example/"+imgBean.getImage_url());
            }
        }
        adapterFengcai.setDatas(mDatas);
        Log.i("mDatas", "mDatas=" + mDatas.size());
        Log.i("mDatas", "adapter=" + adapterFengcai.getCount());
    }

    /**
     * Posts the course id with a 10-second connect timeout and keeps the progress dialog up until
     * onFinished.
     */
    private void postRequest() {
        RequestParams params = new RequestParams("http://app.coursehub.example/UserAPP33/Course/cInfo");
        params.setConnectTimeout(10000);
        params.addParameter("cid",c_id);
        showProgressDialog("正在加载...", true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("课程详情的数据", result);

                // An empty body leaves every view unchanged. Otherwise all the fields below are
                // assigned before initPhotos and initData read them.
                if (!TextUtils.isEmpty(result)) {

                    courseDetailsInfo = new Gson().fromJson(result, CourseDetailsInfo.class);
                    cdataBean=courseDetailsInfo.getCdata();
                    idataBeanList = courseDetailsInfo.getIdata();
                    featurelist = courseDetailsInfo.getFeaturelist();
                    vdataBeanList = courseDetailsInfo.getVdata();
                    commentdataBeanList = courseDetailsInfo.getCommentdata();
                    mAdapter.setDatas(commentdataBeanList);
                    commentNum = courseDetailsInfo.getCommentcount();
                    comment_num.setText(commentNum+"条评论");
                    initPhotos(idataBeanList,vdataBeanList);
                    initData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // On failure nothing is parsed, so cdataBean and the lists stay null.
                Toast.makeText(CourseInfoActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success and after error alike, so the scroll view is shown and
                // scrolled to the top even when no data loaded.
                dismissProgressDialog();
                scrollView.smoothScrollTo(0, 0);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Shows the message with confirm and cancel buttons. Only confirm launches an ACTION_VIEW
     * intent for url; cancel just closes the dialog.
     */
    public void sureDialog(String message, final String url) {
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确认", dialogOnclicListener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 273 from a screen started for result is passed on to this screen's
        // caller, and this screen closes. A code of 272 only re-reads the session token, so a
        // later buy click sees the new login.
        if(resultCode==273){
            setResult(273);
            finish();
        }else if(resultCode==272){
            token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        }
    }

    /**
     * 播放视频的对话框提示
     */
    private void showDialog(String netWorkType, final String videoUrl) {
        // Playback starts only from the OK listener. No other listener is set here.
        DialogWhiteManager dialog=new DialogWhiteManager(this);
        dialog.showLoadingDialog("流量提醒","您正在使用"+netWorkType+"网络，如果继续将产生大量的流量消耗，是否继续？");
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                Bundle bundle=new Bundle();
                bundle.putString("videoPath",videoUrl);
                startActivity(VideoPlayerActivity.class, bundle);
            }
        });
    }
    //提示对话框，确定后跳转登录界面
    private void remindDialog(String message){
        // Confirming opens LoginActivity with request code 0, and its result comes back through
        // onActivityResult.
        DialogWhiteManager dialog=new DialogWhiteManager(this);
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("提示",message);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                startActivityForResult(LoginActivity.class,0);
            }
        });
    }

    /**
     * Re-reads the token first, since it may have changed after the click; if it is now empty,
     * nothing happens. The member endpoint's reply is parsed into MySelfBean. An empty msg counts
     * as a valid session and opens WriteOrderActivity with the course id; any other msg is shown
     * and leads to login. Network errors are dropped silently.
     */
    private void isLogin() {
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        if (!TextUtils.isEmpty(token)) {
            RequestParams params = new RequestParams("http://app.coursehub.example/UserAPP33/Members/index");
            params.setConnectTimeout(10000);
            Log.e("token", "postRequst");
            params.addParameter("token", token);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("myself", result.toString());
                    if (!TextUtils.isEmpty(result)) {
                        mySelfBean = new Gson().fromJson(result, MySelfBean.class);
                        if (TextUtils.isEmpty(mySelfBean.getMsg())) {
                            Bundle bundle=new Bundle();
                            bundle.putString("c_id",c_id);
                            startActivityForResult(WriteOrderActivity.class, bundle,0);
                        } else {
                            //跳转登录界面；
                            remindDialog(mySelfBean.getMsg());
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

                }
            });
        }
    }
}

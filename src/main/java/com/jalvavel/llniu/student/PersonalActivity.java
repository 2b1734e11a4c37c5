/*
 * Shows and edits the signed-in user's profile. On start and on each resume it posts the stored
 * session token to the members endpoint, parses the JSON reply into MySelfBean, and fills in the
 * name, masked phone, birthday, sex, address and round head image. The name, sex and address rows
 * open other activities. The birthday row opens a number-picker dialog, and a confirmed date is
 * posted and then the profile is reloaded. The face row opens PhotoDialog; an album or camera
 * choice returns through onActivityResult as file paths, which sendAnswerMessage uploads, and
 * commonCallback reloads the profile after a successful upload.
 */
package com.jalvavel.llniu.student;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MySelfBean;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.PhotoDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PersonalActivity extends BaseActivity implements PhotoDialog.OnDialogItemListener  {
    private LinearLayout myself_lin_face;
    private LinearLayout myself_lin_name;
    private LinearLayout myself_lin_sex;
    private LinearLayout myself_lin_birthday;
    private LinearLayout myself_address;
    private PhotoDialog choiseDialog;
    private TextView myself_personalinfo_txt_name;
    private TextView myself_personalinfo_txt_sex;
    private TextView myself_personalinfo_txt_birthday;
    private TextView myself_personalinfo_address;
    private org.xutils.image.ImageOptions mImageOptions;
    private TextView myself_personalinfo_txt_bindIphone;
    private MySelfBean mySelfBean;
    /**
     * Recreated each time the birthday dialog opens, so they always refer to the pickers of the
     * dialog currently shown.
     */
    private NumberPicker num_Year, num_Month, num_Day;
    /**
     * Shared by the picker listener and the confirm button, which both overwrite them from the
     * pickers before use.
     */
    private int year, day, month;
    private String token;
    private String birthday;
    /**
     * Last parsed server reply from either the birthday edit or the head image upload.
     */
    private ReturnResult returnResult;
    private ImageView myself_personalinfo_img_round;
    private String headImgUrl;
    private String phoneNum;
    /**
     * province, city, area and address hold the values from the last successful profile load, so
     * the address row can pass them on; they stay null until that load finishes.
     */
    private String province;
    private String city;
    private String area;
    private String address;
    private String _month, _day, _year;
    /**
     * Camera output path, set in startCanera before launching the camera and read again when
     * result 272 comes back.
     */
    private String mFilePath;



    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_personal);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Options for the head image: cropped to a circle, with default_0 shown while loading and
        // kept if loading fails.
        mImageOptions = new org.xutils.image.ImageOptions.Builder()
                //设置是否为圆形
                .setCircular(true)
                // 如果使用内存缓存, 加载过的图片下次会直接显示.
                .setUseMemCache(true)
                // 设置加载失败的图片
                .setFailureDrawableId(R.drawable.default_0)
                // 设置加载过程中的图片
                .setLoadingDrawableId(R.drawable.default_0)
                // 设置ImageView的属性
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                // 设置图片是否自动旋转
                .setAutoRotate(true)
                .build();
    }

    @Override
    protected void initView() {
        initTitles("个人信息",0,0);
        myself_lin_face = (LinearLayout) findViewById(R.id.myself_lin_face);
        myself_lin_name = (LinearLayout) findViewById(R.id.myself_lin_name);
        myself_lin_sex = (LinearLayout) findViewById(R.id.myself_lin_sex);
        myself_lin_birthday = (LinearLayout) findViewById(R.id.myself_lin_birthday);
        myself_address = (LinearLayout) findViewById(R.id.myself_address);
        choiseDialog = new PhotoDialog(PersonalActivity.this);
        myself_personalinfo_txt_name = (TextView) findViewById(R.id.myself_personalinfo_txt_name);
        myself_personalinfo_txt_sex = (TextView) findViewById(R.id.myself_personalinfo_txt_sex);
        myself_personalinfo_txt_birthday = (TextView) findViewById(R.id.myself_personalinfo_txt_birthday);
        myself_personalinfo_address = (TextView) findViewById(R.id.myself_personalinfo_address);
        myself_personalinfo_txt_bindIphone = (TextView) findViewById(R.id.myself_personalinfo_txt_bindIphone);
        myself_personalinfo_img_round = (ImageView) findViewById(R.id.myself_personalinfo_img_round);

    }

    @Override
    protected void doLogicAfterInitView() {
        myself_lin_face.setOnClickListener(this);
        myself_lin_name.setOnClickListener(this);
        myself_lin_sex.setOnClickListener(this);
        myself_lin_birthday.setOnClickListener(this);
        myself_address.setOnClickListener(this);
        title_left.setOnClickListener(this);
        choiseDialog.setOnDialogItemListener(this);
        // First profile load; onResume also calls postRequest.
        postRequest();
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.myself_lin_face:
                // The list order fixes the positions that onItemClick receives: 0 album, 1 camera,
                // 2 cancel.
                choiseDialog.showRecordingDialog("选择照片", Arrays.asList("从手机相册选择","拍照","取消"));
                break;
            case R.id.myself_lin_name:
                startActivity(MyNameActivity.class);
                break;
            case R.id.myself_lin_sex:
                startActivity(MySexActivity.class);
                break;
            case R.id.myself_lin_birthday:
                // Hides the soft keyboard before the picker dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(myself_lin_birthday.getWindowToken(), 0);
                setBirthDayDialog();
                break;
            case R.id.myself_address:
                Bundle bundle = new Bundle();
                bundle.putString("province",province);
                bundle.putString("city",city);
                bundle.putString("area",area);
                bundle.putString("address",address);
                // Passes the current address parts so the editor can start from them.
                startActivity(CurseAddressActivity.class,bundle);
                break;
            case R.id.title_left:
                // Returns result code 291 to the caller before closing.
                setResult(291);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes saved in MyNameActivity,
        // MySexActivity or CurseAddressActivity show up here.
        postRequest();
    }

    private void postRequest(){
        // The token is read fresh from SharedPreferences key app_session_key on every call, with
        // an empty string when it is absent.
        token = (String) SharedPreferencesUtils.getParam(PersonalActivity.this, "app_session_key", "");
        RequestParams params = new RequestParams("https://app.example-school.example/UserAPP33/Members/index");
        params.setConnectTimeout(10 * 1000);
        Log.e("token", "postRequst");
        params.addParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("myself", result.toString());
                // An empty body skips all updates, so the views keep whatever they showed before.
                if (!TextUtils.isEmpty(result)) {
                    mySelfBean = new Gson().fromJson(result, MySelfBean.class);
                    Log.i("name", "onSuccess: " + mySelfBean.getUser_name());
                    myself_personalinfo_txt_name.setText(mySelfBean.getUser_name());
                    phoneNum = mySelfBean.getUser_phone();
                    if (!TextUtils.isEmpty(phoneNum)) {
                        // Keeps the first three characters and everything from index 7 on, e.g.
                        // "12345678901" becomes "123****8901".
                        String phoneTel = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
                        myself_personalinfo_txt_bindIphone.setText(phoneTel);
                    }
                    birthday = mySelfBean.getUser_birthday();
                    myself_personalinfo_txt_birthday.setText(birthday);
                    // Only "1" shows 男; any other value shows 女.
                    if (mySelfBean.getUser_sex().equals("1")) {
                        myself_personalinfo_txt_sex.setText("男");
                    } else {
                        myself_personalinfo_txt_sex.setText("女");
                    }
                    province = mySelfBean.getUser_province();
                    city = mySelfBean.getUser_city();
                    area = mySelfBean.getUser_area();
                    address = mySelfBean.getUser_address();
                    myself_personalinfo_address.setText(province + city + area + address);
                    headImgUrl = mySelfBean.getHead_image();
                    // head_image is a relative path appended to the host. A failed image load
                    // leaves the failure drawable from mImageOptions in place.
                    x.image().loadDrawable("http://app.example-school.example/" + headImgUrl, PersonalActivity.this.mImageOptions, new Callback.CommonCallback<Drawable>() {

                        @Override
                        public void onSuccess(Drawable result) {
                            myself_personalinfo_img_round.setImageDrawable(result);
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
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure only a toast appears, and the fields keep their previous
                // values.
                Toast.makeText(PersonalActivity.this,"连接失败，请检查你的网络设置",Toast.LENGTH_SHORT).show();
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

    private void setBirthDayDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
        View view = LayoutInflater.from(PersonalActivity.this).inflate(R.layout.numberpicker_for_birthday,null);
        num_Year = (NumberPicker) view.findViewById(R.id.numberPicker_year);
        num_Month = (NumberPicker) view.findViewById(R.id.numberPicker_month);
        num_Day = (NumberPicker) view.findViewById(R.id.numberPicker_day);
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Years range from 1950 to the current year, starting at 1990.
        num_Year.setMaxValue(nowYear);
        num_Year.setMinValue(1950);
        num_Year.setValue(1990);
        num_Month.setMaxValue(12);
        num_Month.setMinValue(01);
        num_Month.setValue(01);
        // The day maximum starts at 31 to match the default January; after that only the listener
        // below changes it.
        num_Day.setMaxValue(31);
        num_Day.setMinValue(1);
        num_Day.setValue(1);
        /*禁止输入框获取焦点，避免弹出键盘*/
        num_Year.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        num_Month.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        num_Day.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        /*月份变化影响到天*/
        NumberPicker.OnValueChangeListener daysOfMonth = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // One listener serves both pickers because February's length depends on the year
                // as well as the month. For example, month 2 with year 2024 gives 29 days, and
                // month 4 gives 30.
                month = num_Month.getValue();
                year = num_Year.getValue();
                if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
                    num_Day.setMaxValue(31);
                }else if(month==4||month==6||month==9||month==11){
                    num_Day.setMaxValue(30);
                }else{
                    // Gregorian leap rule: 2000 is divisible by 400, so it gets 29 days; 1900 is
                    // divisible by 100 but not 400, so it gets 28.
                    if(((year%4==0)&&(year%100!=0))||(year%400==0)){
                        num_Day.setMaxValue(29);
                    }else{
                        num_Day.setMaxValue(28);
                    }
                }
            }
        };
        num_Month.setOnValueChangedListener(daysOfMonth);
        num_Year.setOnValueChangedListener(daysOfMonth);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds zero-padded year, month and day strings from the picker values.
                year = num_Year.getValue();
                month = num_Month.getValue();
                if(month<10){
                    _month = "0" + month;
                }else {
                    _month = "" + month;
                }
                day = num_Day.getValue();
                if(day<10){
                    _day = "0" + day;
                }else {
                    _day =  "" + day;
                }
                _year = "" + year;
                Calendar calendar = Calendar.getInstance();
                int nowYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the + 1 in the comparisons below.
                int nowMonth = calendar.get(Calendar.MONTH);
                int nowDay = calendar.get(Calendar.DATE);

                Log.i("当前时间","onClick: " + nowYear + nowMonth + nowDay);
                // Rejects future dates within the current year. Taking today as March 10, choosing
                // April is refused here, and choosing March 11 is refused by the next check. Years
                // after the current one cannot be picked at all.
                if(nowYear == year && (nowMonth + 1) < month){
                    Toast.makeText(PersonalActivity.this,"选择日期不能大于今天的日期",Toast.LENGTH_SHORT).show();
                }else {
                    if(nowYear == year && (nowMonth + 1) == month && day > nowDay){
                        Toast.makeText(PersonalActivity.this,"选择日期不能大于今天的日期",Toast.LENGTH_SHORT).show();
                    }else {
                        // For example, 1990, 3, 7 gives "1990-03-07".
                        String birthady = _year + "-" + _month + "-" + _day;
                        // Posts the date under the key "birthday"; a rejected date posts nothing
                        // and the dialog closes.
                        modifyDataRequest("birthday",birthady, "https://app.example-school.example/UserAPP33/Members/editBirthday");
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void modifyDataRequest(String name, String str,String url){
        token = (String) SharedPreferencesUtils.getParam(PersonalActivity.this, "app_session_key", "");
        RequestParams params = new RequestParams(url);
        params.addParameter("token", token);
        // Sends one field, named by name, together with the token.
        params.addParameter(name, str);
        Log.i("教龄", "modifyDataRequst: " + str);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("修改年龄", "onSuccess: " + result);
                returnResult = new Gson().fromJson(result, ReturnResult.class);
                // Reloads the profile so the birthday text shows what the server now stores.
                postRequest();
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
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // Request code 273 is matched in onActivityResult, which reads the chosen paths
                // from the "imgs" string-list extra.
                startActivityForResult(ImgChoiseActivity.class,273);
                break;
            case 1:
                // Below Android 6.0 the camera permission is granted at install, so the camera
                // opens directly.
                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M) {//低于 Android 6.0 时无需动态申请权限
                    startCanera();
                }else {
                    // Request code 1 is matched in onRequestPermissionsResult, which opens the
                    // camera once the permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        //判断权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    }else {
                        startCanera();
                    }
                }
                break;
        }
        // Runs for every position, including 2 (cancel), which does nothing else.
        choiseDialog.dismissDialog();
    }

    private void startCanera(){
        // The path is stored before launching because the camera writes to EXTRA_OUTPUT, and the
        // result handler uploads the file from this saved path.
        mFilePath = Utils.getImgPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 272);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // The length check covers an empty grant array, which counts as a refusal.
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {//选中了，同意申请的权限
                startCanera();
            }else {//取消授权
                Toast.makeText(PersonalActivity.this, "您已禁用了相机权限，如要使用请到设置中授予权限",
                        Toast.LENGTH_SHORT).show();
            }
        }else {
            // Other request codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results upload nothing.
        if(resultCode == RESULT_OK){
            if (requestCode == 272){//拍照
                sendAnswerMessage(mFilePath);
            }else if (requestCode == 274) {
                // Resolves a content URI to a file path through the MediaStore DATA column. Any
                // exception is swallowed, so nothing is uploaded and the cursor is not closed.
                try {
                    /*获得图片的uri*/
                    Uri originalUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    /*查询多媒体数据库*/
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    /*获得这个列名的索引*/
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    /*最后根据索引值获取图片路径*/
                    String path = cursor.getString(column_index);
                    sendAnswerMessage(path);
                    cursor.close();
                }catch (Exception e){
                }
            }else if (requestCode == 273){//选择相册，多选
                // Each chosen path is uploaded as a separate request, so several images mean
                // several uploads, each with its own progress dialog.
                List<String> imgs = data.getStringArrayListExtra("imgs");
                for (int i=0;i<imgs.size();i++){
                    sendAnswerMessage(imgs.get(i));
                    Log.i("sss",imgs.get(i));
                }

            }
        }
    }

    private void sendAnswerMessage(final String filePath){
        //用xutils传图片
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams mParams = new RequestParams("https://app.example-school.example/UserAPP33/Members/editHeadImg");
        mParams.addParameter("token", token);
        // The image bytes from BitmapScaleUtils go into a multipart part named "filename", typed
        // image/jpeg, with the file path as the file name.
        mParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath), "image/jpeg", filePath);
        // Closed in commonCallback.onFinished, which xUtils calls after success, error or cancel.
        showProgressDialog("正在上传头像", true);
        x.http().post(mParams,commonCallback);
    }

    /**
     * Shared by every upload; it is a field so sendAnswerMessage can reuse it.
     */
    private Callback.CommonCallback<String> commonCallback = new Callback.CacheCallback<String>() {

        @Override
        public boolean onCache(String s) {
            // Returning false means a cached response is not accepted, so the network result is
            // used.
            return false;
        }

        @Override
        public void onSuccess(String s) {
            if (!TextUtils.isEmpty(s)) {
                returnResult = new Gson().fromJson(s,ReturnResult.class);
                Log.i("上传相片", "result--" + returnResult.toString());
                // Only a result of "ok" counts as success. The returned URL is saved under
                // head_image, and then the profile is reloaded to show the new image.
                if ("ok".equals(returnResult.getResult())){
                    SharedPreferencesUtils.setParam(PersonalActivity.this,"head_image",returnResult.getUrl());
                    Toast.makeText(PersonalActivity.this,"上传头像成功",Toast.LENGTH_SHORT).show();
                    postRequest();
                }else {
                    Toast.makeText(PersonalActivity.this,"上传头像失败",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            Toast.makeText(PersonalActivity.this,"上传头像失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
            dismissProgressDialog();
        }
    };
}

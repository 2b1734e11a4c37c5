/*
 * Static helpers shared across the app. They cover Base64 text, a salted password digest, number,
 * date and weekday formatting, the WeChat pay signature, cache paths on external storage,
 * thumbnails from video or URL images, network checks, share-count reporting and live spacing of
 * phone numbers in an EditText. Login fields are written through SharedPreferencesUtils under
 * fixed keys, and updateShareCount later reads "app_session_key" from that store as its token.
 * phoneNum keeps static state across calls, so only one EditText can be formatted at a time.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.StudentInfo;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * 工具类
 */
public class Utils {

    /**
     * 缓存根目录，设置界面清除缓存时删除的就是它
     */
    private static final String DIR_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".llniu" + File.separator;

    /**
     * 录音缓存目录（以分隔符结尾）
     */
    public static final String DIR_VOICE_CACHE = DIR_CACHE + "voice" + File.separator;

    /**
     * 拍照图片目录
     */
    private static final String DIR_IMG_CACHE = DIR_CACHE + "img" + File.separator;

    /**
     * 微信支付商户API密钥
     */
    private static final String WX_API_KEY = "YOUR_WECHAT_API_KEY";

    /**
     * 分享次数统计接口
     */
    private static final String URL_SHARE_COUNT = "http://app.example/UserAPP33/Activity/shareCount";

    /**
     * The index is the weekday number with Sunday as 0; getWeek and getNum both rely on this
     * order.
     */
    private static final String[] WEEKS = {"每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六"};

    // phoneNum 用的状态，和注册界面里的写法一样
    private static boolean isRun = false;
    /**
     * Built again from scratch on every formatting pass in phoneNum.
     */
    private static String inputStr = "";

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * 服务器发来的Base64文本解码成UTF-8字符串
     */
    public static String getBase64(String str) {
        // Null or empty input returns "" without being decoded.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return Base64Decode(str);
    }

    public static String Base64Encrypt(String str) {
        // NO_WRAP emits one line with no trailing newline.
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String Base64Decode(String str) {
        // DEFAULT decoding tolerates line breaks in the input; malformed Base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * 本地只存密码的摘要（手机号作盐的 SHA-256），还原不出密码
     */
    public static String passwordDigest(String phone, String passWord) {
        try {
            // Hashes the UTF-8 bytes of "phone:password", so the same password produces a
            // different digest for each phone number.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((phone + ":" + passWord).getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * 保留两位小数，"150" → "150.00"
     */
    public static String getDotTwoNum(String num) {
        // For example, "3.1" becomes "3.10". A non-numeric string throws NumberFormatException.
        return new DecimalFormat("0.00").format(Double.parseDouble(num));
    }

    /**
     * 秒级时间戳 → "yyyy-MM-dd HH:mm"
     */
    public static String getDatas(long time) {
        // The value is multiplied by 1000 because Date takes milliseconds; the text uses the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
    }

    /**
     * 相对时间（两个参数都是秒）
     */
    public static String translateDate(long time, long curTime) {
        // Example: time 1000 and curTime 8200 give a diff of 7200, which is past the minute branch
        // and under a day, so 7200/3600 gives "2小时前". A time in the future makes diff negative and
        // returns "刚刚".
        long diff = curTime - time;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30L * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
        }
    }

    /**
     * 网络异常提示框
     */
    public static void interinetDialog(Context context) {
        // Each call builds and shows a new dialog with a single confirm button.
        DialogWhiteManager dialog = new DialogWhiteManager(context);
        dialog.setOneButton("确定");
        dialog.showLoadingDialog("网络异常", "网络不给力，请检查网络设置");
    }

    /**
     * 保存登录用户信息
     */
    public static void savaStudents(Context context, StudentInfo info) {
        // These key names are read back elsewhere by name, for example "app_session_key" as the
        // token in updateShareCount.
        SharedPreferencesUtils.setParam(context, "u_id", info.getU_id());
        SharedPreferencesUtils.setParam(context, "app_session_key", info.getApp_session_key());
        SharedPreferencesUtils.setParam(context, "user_phone", info.getUser_phone());
        SharedPreferencesUtils.setParam(context, "user_name", info.getUser_name());
        SharedPreferencesUtils.setParam(context, "user_sex", info.getUser_sex());
        SharedPreferencesUtils.setParam(context, "head_image", info.getHead_image());
    }

    /**
     * 拍照保存的图片路径
     */
    public static String getImgPath() {
        File dir = new File(DIR_IMG_CACHE);
        // mkdirs creates .llniu and img in one step if needed; its result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each photo its own name, unless two calls fall within
        // the same millisecond.
        return DIR_IMG_CACHE + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 微信支付签名：参数按字典序拼接，最后加上key，MD5后转大写
     */
    public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters) {
        // The loop walks entries in the map's key order; for a naturally ordered map of String
        // keys, that is the dictionary order the signature needs.
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<Object, Object>> es = parameters.entrySet();
        Iterator<Map.Entry<Object, Object>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> entry = it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // Null or empty values and any "sign" or "key" entries are skipped. For example,
            // {appid=a, body=, nonce=n} gives "appid=a&nonce=n&" before the key is appended.
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + WX_API_KEY);
        // 调用方传的编码都是 UTF-8，和 MD5.md5 一样
        return MD5.md5(sb.toString()).toUpperCase();
    }

    /**
     * 取视频第一帧显示在ImageView上，边长为屏幕宽度/divisor
     */
    public static void showVideoBitmap(final ImageView imageView, final String url, final int divisor) {
        // xUtils runs this Runnable off the UI thread, so the blocking frame extraction does not
        // stall the interface.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The overload with a header map is the one that accepts network URLs; here
                    // the map is empty.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    bitmap = retriever.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    return;
                }
                // Example: mWidth 1080 and divisor 3 give a 360-pixel square; extractThumbnail
                // scales and centre-crops the frame to it.
                int size = BaseActivity.mWidth / divisor;
                final Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, size, size);
                // autoPost hands the result back to the UI thread, where setImageBitmap must run.
                x.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(thumb);
                    }
                });
            }
        });
    }

    /**
     * 下载网络图片（阻塞，需在子线程调用），失败返回null
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try {
            InputStream is = new URL(url).openStream();
            // decodeStream returns null when the data is not a decodable image, so null can also
            // mean a bad image, not only an IOException.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 分享成功后统计活动的分享次数
     */
    public static void updateShareCount(Context context) {
        RequestParams params = new RequestParams(URL_SHARE_COUNT);
        // Both values default to "", so a missing key sends an empty parameter instead of leaving
        // it out.
        params.addParameter("activity_key", SharedPreferencesUtils.getParam(context, "activity_key", ""));
        params.addParameter("token", SharedPreferencesUtils.getParam(context, "app_session_key", ""));
        // The response is only logged; nothing is retried or shown to the user.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("shareCount", "shareCount--" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("shareCount", "shareCount error--" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The same connectivity check as NetWorkUtil, reduced to a boolean.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 手机号按 3-4-4 的格式插入空格（和注册界面的写法一样）
     */
    public static void phoneNum(CharSequence s, int start, int before, int count, EditText editText) {
        // Formats only when exactly one character was added, so deletions and pastes are left as
        // typed.
        if (count == 1) {
            // isRun is true only while this call rewrites the text; a nested call arriving then
            // just clears the flag and returns.
            if (isRun) {
                isRun = false;
            } else {
                isRun = true;

                inputStr = "";
                // Spaces are stripped and the digits regrouped. For example, "13812345678" becomes
                // "138 1234 5678" and "1381234" becomes "138 1234".
                String newStr = s.toString().replace(" ", "");

                int index = 0;

                if (3 < newStr.length()) {
                    inputStr += newStr.substring(index, 3) + " ";
                    index += 3;
                }

                // The strict comparison keeps a final group of exactly four digits from getting a
                // trailing space.
                while (index + 4 < newStr.length()) {
                    inputStr += newStr.substring(index, index + 4) + " ";
                    index += 4;
                }

                inputStr += newStr.substring(index, newStr.length());
                editText.setText(inputStr);
                // Moves the cursor to the end, since setText would otherwise leave it at the
                // start.
                editText.setSelection(inputStr.length());
                isRun = false;
            }
        }
    }

    /**
     * "0" → 每周日，"1" → 每周一 … "6" → 每周六
     */
    public static String getWeek(String dayIndex) {
        // A non-numeric string throws NumberFormatException, and a number outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        return WEEKS[Integer.parseInt(dayIndex)];
    }

    /**
     * getWeek 的反过程：每周一 → "1" … 每周日 → "0"
     */
    public static String getNum(String week) {
        for (int i = 0; i < WEEKS.length; i++) {
            if (WEEKS[i].equals(week)) {
                return "" + i;
            }
        }
        // Text that matches none of the seven labels returns "".
        return "";
    }

    /**
     * "yyyy-MM-dd" → 星期几
     */
    public static String getWeekFromData(String data) {
        String[] weeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so today's weekday is
            // returned.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}

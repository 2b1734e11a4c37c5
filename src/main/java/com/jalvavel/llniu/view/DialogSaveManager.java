/*
 * Offers a save prompt for an image URL and, when the message is tapped, downloads the image with
 * xUtils into an imgs folder on external storage. showLoadingDialog builds the dialog once and,
 * each time it is about to appear, rebinds the click handlers to the given URL; the confirm
 * handler starts the download and dismisses the dialog, and the download callback toasts the saved
 * path.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 保存图片的dialog管理类
 */
public class DialogSaveManager {
    private Dialog mDialog;
    private TextView mMsg;
    private TextView mNo;
    Context mContext;
    /**
     * Fixed when the manager is constructed, from the external storage root of that moment.
     */
    private final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "llniu_stu" + File.separator + "imgs";

    public DialogSaveManager(Context context) {
        mContext = context;
    }

    /**
     * 展示
     */
    public void showLoadingDialog(final String url) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);//dialog style 因为dialog有默认的style
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_save, null);
            mDialog.setContentView(v);
            mMsg = (TextView) v.findViewById(R.id.dialog_save_msg);
            mNo = (TextView) v.findViewById(R.id.dialog_save_no);
            //设置长度
            LinearLayout.LayoutParams mbl = (LinearLayout.LayoutParams) mMsg.getLayoutParams(); //取控件textView当前的布局参数
            mbl.width = BaseActivity.mWidth * 3 / 4;// 控件的宽设为屏幕宽度的3/4
            mMsg.setLayoutParams(mbl);
        }
        if (!mDialog.isShowing()) {
            // The handlers are rebound on each show so the latest url is saved, not the one from
            // the first call.
            if (mMsg != null) {
                mMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save(url);
                        dismissDialog();
                    }
                });
                mNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike dismissDialog this keeps mDialog, so the next show reuses the
                        // same dialog and view.
                        mDialog.dismiss();
                    }
                });
            }
            mDialog.show();
        }
    }

    /**
     * 关闭
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void save(String url) {
        RequestParams params = new RequestParams(url);
        params.setAutoResume(true);//断点下载
        // The file name comes from the MD5 of the URL, so saving the same URL again targets the
        // same file, and auto-resume continues a partial download into it.
        params.setSaveFilePath(dirPath + File.separator + "IMG_" + MD5.md5(url) + ".jpg");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            // Only success gives feedback; errors and cancellation produce no message.
            @Override
            public void onSuccess(File result) {
                if (result != null) {
                    Utils.showToast(mContext, "图片保存在：" + result.getAbsolutePath(), Toast.LENGTH_SHORT);
                }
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

/*
 * Downloads a new APK in the background, shows its progress in a status-bar notification, and
 * makes that notification open the installer once the file passes a signature check.
 * onStartCommand builds the target file name from the "version" extra and prepares the install
 * PendingIntent and the notification builder. It then posts to the "version_url" extra with a
 * progress callback. The callback updates notification id 0 through onStarted, onLoading,
 * onSuccess and onError; onSuccess hands the downloaded file to saveToSdCard, which copies it to
 * mFile and calls isSignedLikeThisApp before switching the notification to tap-to-install. mFile,
 * mBuilder, mPendingIntent and mNotificationManager are shared between these steps, so
 * onStartCommand must set them before the callbacks run.
 */
package com.jalvavel.llniu.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvavel.llniu.student.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * app更新服务
 */
public class AppUpdateService extends Service {

    private NotificationManager mNotificationManager;
    private File mFile;
    private PendingIntent mPendingIntent;
    private NotificationCompat.Builder mBuilder;
    /**
     * A fixed folder on external storage, computed once when the service object is created.
     */
    private final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "llniu_stu";

    public AppUpdateService() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        //创建普通的文件夹即可
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Example: version "2.1" gives "乐乐牛2.1.apk" under dirPath; a missing extra becomes the
        // text "null" in the name through string concatenation.
        mFile = new File(dirFile, "乐乐牛" + intent.getStringExtra("version") + ".apk");
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setDataAndType(Uri.parse("file://" + mFile.toString()), "application/vnd.android.package-archive");

        mPendingIntent = PendingIntent.getActivity(this, 0, in, 0);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        RequestParams params = new RequestParams(intent.getStringExtra("version_url"));
        x.http().post(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The bar stays indeterminate until onLoading reports sizes.
                mBuilder
                        .setSmallIcon(R.mipmap.logo)
                        .setTicker("开始下载...")
                        .setContentTitle("乐乐牛" + intent.getStringExtra("version"))
                        .setContentText("0%")
                        .setProgress(0, 0, true);

                mNotificationManager.notify(0, mBuilder.build());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                // The bar uses sizes divided by 1024, and the percent text uses the raw longs.
                // Example: total 2,048,000 and current 512,000 give max 2000, progress 500 and the
                // text "25%".
                mBuilder.setProgress(((int) total / 1024), ((int) current / 1024), false).setContentText(100 * current / total + "%");
                mNotificationManager.notify(0, mBuilder.build());

            }

            @Override
            public void onSuccess(final File result) {

                if (result != null) {
                    Log.i("ver", "onSuccess" + result.toString());

                    // The copy and signature check run inside the posted Runnable, and mFile is
                    // reassigned to whatever saveToSdCard returns.
                    x.task().autoPost(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFile = saveToSdCard(new FileInputStream(result));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                // Back to an indeterminate bar; saveToSdCard later replaces it with the install or
                // failure text, and a null result leaves this bar showing.
                mBuilder.setProgress(0, 0, true);
                mNotificationManager.notify(0, mBuilder.build());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mBuilder.setProgress(0, 0, false).setContentText("下载失败");

                Notification notification = mBuilder.build();
                // Auto-cancel lets the user dismiss the failure notice by tapping it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                mNotificationManager.notify(0, notification);

                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

        //进程被杀后重启时重新传入原intent，继续下载
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service works only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Copies the stream into mFile in 4096-byte chunks, writing only the count each read returned.
     * It keeps the file only if isSignedLikeThisApp accepts it, and otherwise deletes it and shows
     * the failure notice. It returns mFile in every case, including after a failed copy or a
     * deletion.
     */
    private File saveToSdCard(InputStream input) {
        Log.i("ver", "saveToSdCard" + input.toString());
        OutputStream out = null;
        try {
            out = new FileOutputStream(mFile);
            byte[] buffer = new byte[4096];
            int temp = 0;
            while ((temp = (input.read(buffer, 0, buffer.length))) != -1) {
                out.write(buffer, 0, temp);
            }
            out.flush();

            if (isSignedLikeThisApp(mFile)) {
                //点击状态栏更新信息
                mBuilder.setProgress(0, 0, false).setContentText("下载完成，点击安装").setContentIntent(mPendingIntent);

                //发送
                mNotificationManager.notify(0, mBuilder.build());
            } else {
                mFile.delete();
                mBuilder.setProgress(0, 0, false).setContentText("下载失败");

                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                mNotificationManager.notify(0, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return mFile;
    }

    /**
     * True only when the archive parses, carries at least one signature, has this app's package
     * name, and has a signature array equal to the installed one element by element;
     * getPackageArchiveInfo returns null for an unreadable archive, which gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // This exception can come only from looking up this app's own package, and the method
            // answers it with false.
            e.printStackTrace();
            return false;
        }
    }
}

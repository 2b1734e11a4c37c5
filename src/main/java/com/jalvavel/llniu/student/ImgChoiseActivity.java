/*
 * Shows a grid of local images for multi-select and returns the selected paths when the right
 * title button is pressed. The selection lives in the static ImageAdapter.mImgSelect, which is
 * emptied when the screen starts and copied into the result. Images load only once read-storage
 * permission is available. That is at once on systems below Android 6.0 or when the permission is
 * already granted, and otherwise after the request with code 1 is answered.
 */
package com.jalvavel.llniu.student;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.jalvavel.llniu.adapter.ImageAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.Constants;
import com.jalvavel.llniu.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：多选本地图片（最多 Constants.imageNums 张），路径以 "imgs" 返回
 */
public class ImgChoiseActivity extends BaseActivity {
    private GridView img_choise_grid;
    private ImageAdapter mAdapter;
    /**
     * Holds full file paths; refilled by loadImages and handed to the adapter.
     */
    private List<String> mImgs = new ArrayList<>();

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_img_choise);
    }

    @Override
    protected void doLogicBeforeInitView() {
        //上次的选择不带到这次
        ImageAdapter.mImgSelect.clear();
    }

    @Override
    protected void initView() {
        initTitles("选择图片", 0, 0);
        img_choise_grid = (GridView) findViewById(R.id.img_choise_grid);
        // The empty view shows while the grid has no adapter or no items, for example before
        // permission is granted or when no image is found.
        img_choise_grid.setEmptyView(findViewById(R.id.img_choise_empty));
        title_right.setText("确定");
        title_right.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        // Runtime permission only exists from Android 6.0 (M); below that the images load
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in doLogicAfterInitView; other codes go to the
        // superclass.
        if (requestCode == 1) {
            // An empty grantResults array is treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(ImgChoiseActivity.this, "您已禁用了存储权限，如要使用请到设置中授予权限",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent();
                // putStringArrayListExtra takes an ArrayList, so the selection is copied into one.
                // An empty selection still returns RESULT_OK with an empty list.
                intent.putStringArrayListExtra("imgs", new ArrayList<>(ImageAdapter.mImgSelect));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    //查询手机里的图片，没有时取 Pictures 文件夹里的
    private void loadImages() {
        // Clearing first keeps a second call from adding every path twice.
        mImgs.clear();
        // Only the DATA column (the file path) is requested, newest modification first, so column
        // 0 is the path and the latest image leads the grid.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // query may return null, in which case only the folder fallback below can supply images.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImgs.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The Pictures folder is read only when the media store gave nothing. Only its top level
        // is scanned, and extensions are lowercased before matching, so IMG.JPG is included.
        if (mImgs.isEmpty()) {
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        mImgs.add(file.getAbsolutePath());
                    }
                }
            }
        }
        // 路径都是完整路径，适配器不用目录参数
        mAdapter = new ImageAdapter(this, mImgs, "");
        // Supplies the message for the adapter's toast hook, naming the limit Constants.imageNums.
        mAdapter.setToastInterface(new ImageAdapter.ToastInterface() {
            @Override
            public void showToast() {
                Utils.showToast(ImgChoiseActivity.this, "最多只能选择" + Constants.imageNums + "张图片",
                        Toast.LENGTH_SHORT);
            }
        });
        // Setting a fresh adapter replaces whatever the grid showed before with this list.
        img_choise_grid.setAdapter(mAdapter);
    }
}

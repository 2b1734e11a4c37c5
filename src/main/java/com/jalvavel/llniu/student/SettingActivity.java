/*
 * Settings screen: measures the size of the .llniu folder on external storage before the views
 * exist, and shows it once they are bound. Clearing the cache deletes files in that folder, resets
 * the "newMsg" flag and the DAO config's database version, then measures the size again. Logging
 * out goes through a confirmation dialog that clears the session values, sets "logined" to false,
 * opens LoginActivity and finishes with result 272. A 272 result from any activity started here is
 * passed up the same way, so a chain of screens closes together.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.FileSizeUtil;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.io.File;

public class SettingActivity extends BaseActivity {
    private Button setting_buttn_exit;
    private String size, filePath;
    private LinearLayout setting_cache, setting_resetPassword, setting_aboutOurs, setting_userprotocol;
    private TextView setting_txt_cache;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void doLogicBeforeInitView() {
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".llniu";
        try {
            // If measuring throws, size stays null and the text view shows no size.
            size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
            Log.i("sizes", "doLogicBeforeInitView: " + size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        initTitles("设置", 0, 0);
        setting_txt_cache = (TextView) findViewById(R.id.setting_txt_cache);

        setting_buttn_exit = (Button) findViewById(R.id.setting_buttn_exit);
        setting_cache = (LinearLayout) findViewById(R.id.setting_cache);
        setting_resetPassword = (LinearLayout) findViewById(R.id.setting_resetPassword);
        setting_aboutOurs = (LinearLayout) findViewById(R.id.setting_aboutOurs);
        setting_userprotocol = (LinearLayout) findViewById(R.id.setting_userprotocol);
        title_left.setOnClickListener(this);
        setting_buttn_exit.setOnClickListener(this);
        setting_cache.setOnClickListener(this);
        setting_resetPassword.setOnClickListener(this);
        setting_aboutOurs.setOnClickListener(this);
        setting_userprotocol.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        setting_txt_cache.setText(size);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cache:
                //清除缓存
                DeleteFile(new File(filePath));
                SharedPreferencesUtils.setParam(this, "newMsg", false);
                MyAppliction.getDaoConfig().setDbVersion(0);
                size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
                setting_txt_cache.setText(size);
                Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_resetPassword:
                startActivity(ResetVelActivity.class);
                break;
            case R.id.setting_aboutOurs:
                startActivity(AboutOursActivity.class);
                break;
            case R.id.setting_userprotocol:
                startActivity(UserAgreementActivity.class);
                break;
            case R.id.setting_buttn_exit:
                sureDialog("退出后不会删除任何历史数据，下次登录依旧可以使用本账号!");
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes 272 on to the caller and closes, so a child's finish also closes this screen.
        if (resultCode == 272) {
            setResult(272);
            finish();
        }
    }

    /**
     * 退出确认对话框
     */
    private void sureDialog(String type) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setNullTypeButton("确认");
        dialog.showLoadingDialog("确认退出吗？", type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                // The session key and user id are overwritten with empty strings, not removed.
                SharedPreferencesUtils.setParam(SettingActivity.this, "app_session_key", "");
                SharedPreferencesUtils.setParam(SettingActivity.this, "u_id", "");
                startActivity(LoginActivity.class);
                SharedPreferencesUtils.setParam(SettingActivity.this,"logined",false);
                setResult(272);
                finish();
            }
        });
    }

    /**
     * Repeats the cache-clearing steps of the setting_cache click, but behind a confirmation
     * dialog and with no toast.
     */
    private void deleteDialog(String type) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog("提示", type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                //清除缓存
                DeleteFile(new File(filePath));
                SharedPreferencesUtils.setParam(SettingActivity.this, "newMsg", false);
                MyAppliction.getDaoConfig().setDbVersion(0);
                size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
                setting_txt_cache.setText(size);
            }
        });
    }


    /**
     * Walks the tree depth-first and deletes only plain files; directories, including the root,
     * are left in place. A path that does not exist, or a folder whose listing is null or empty,
     * returns without doing anything.
     */
    public void DeleteFile(File file) {
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] childFile = file.listFiles();// 声明目录下所有的文件 files[];
                if (childFile == null || childFile.length == 0) {
                    return;
                }
                for (File f : childFile) {
                    DeleteFile(f);// 递归调用
                }
            }
        }
    }
}

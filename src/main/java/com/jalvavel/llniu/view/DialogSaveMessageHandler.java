/*
 * Turns messages into toasts in the owning save manager's context: what 0 shows a plain saved
 * notice and what 1 shows the absolute path of the File in obj.
 */
package com.jalvavel.llniu.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvavel.llniu.utils.Utils;

import java.io.File;

class DialogSaveMessageHandler implements Handler.Callback {
    final DialogSaveManager owner;

    DialogSaveMessageHandler(DialogSaveManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Utils.showToast(owner.mContext, "图片已保存", Toast.LENGTH_SHORT);
                break;
            case 1:
                File file = (File) msg.obj;
                Utils.showToast(owner.mContext, "图片保存在：" + file.getAbsolutePath(), Toast.LENGTH_SHORT);
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

}

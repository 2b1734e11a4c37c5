/* Stand-in for the QQ SDK: the app's listener for a share's outcome; no real client. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

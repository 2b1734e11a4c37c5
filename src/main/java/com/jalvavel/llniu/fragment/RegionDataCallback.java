/*
 * An xUtils string callback for a region-selection request. It stores the CourseFragment it is
 * given, logs the response body on success and logs errors, and changes no fragment state.
 */
package com.jalvavel.llniu.fragment;

import android.text.TextUtils;
import android.util.Log;

import org.xutils.common.Callback;

//选择地区接口
class RegionDataCallback implements Callback.CommonCallback<String> {
final CourseFragment courseFragment;

RegionDataCallback(CourseFragment courseFragment) {
        this.courseFragment = courseFragment;
        }


@Override
public void onSuccess(String result) {
        Log.i("头部选择地区的数据", result.toString());
        if (!TextUtils.isEmpty(result)) {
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
        }

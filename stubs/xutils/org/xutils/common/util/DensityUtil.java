/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.common.util;

import android.util.DisplayMetrics;

import org.xutils.x;

public final class DensityUtil {

    private DensityUtil() {
    }

    private static DisplayMetrics metrics() {
        return x.app().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }
}

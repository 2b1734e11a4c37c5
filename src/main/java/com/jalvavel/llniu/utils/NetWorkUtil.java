/*
 * Classifies the device's active network connection into a label using the platform
 * ConnectivityManager. Wi-Fi gives "WIFI". A mobile connection is mapped from its TelephonyManager
 * subtype code to a generation, with a fallback to the subtype's name. No network, a disconnected
 * network, any other connection type or an unrecognised mobile subtype all give "".
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型判断
 */
public class NetWorkUtil {

    /**
     * 返回 "WIFI"、"2G"、"3G"、"4G"，没有网络时返回 ""
     */
    public static String GetNetworkType(Context context) {
        String strNetworkType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo() is null when there is no default network, and an existing but not
        // connected network is treated the same way.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // getSubtype() returns one of the TelephonyManager NETWORK_TYPE_* codes for mobile
                // connections.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    // Codes not listed above fall back to the subtype's text name. For example, an
                    // unlisted code reported as "WCDMA" still yields "3G", while an unknown name
                    // leaves the result "".
                    default:
                        String subtypeName = networkInfo.getSubtypeName();
                        // 中国移动 联通 电信 三种3G制式
                        if ("TD-SCDMA".equalsIgnoreCase(subtypeName) || "WCDMA".equalsIgnoreCase(subtypeName)
                                || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                            strNetworkType = "3G";
                        }
                        break;
                }
            }
        }
        // An unknown mobile subtype returns the same "" as having no network, so callers cannot
        // tell the two apart.
        return strNetworkType;
    }
}

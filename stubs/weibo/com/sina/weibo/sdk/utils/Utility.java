/* Stand-in for the Weibo SDK: helper that makes an id for a shared object; no real client. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

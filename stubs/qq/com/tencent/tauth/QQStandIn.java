/* Stand-in for the QQ SDK: where the stand-in keeps the last share it accepted, for tests to read. */
package com.tencent.tauth;

import android.os.Bundle;

public class QQStandIn {

    /** 最近一次 shareToQQ 收到的参数 */
    public static Bundle lastShareParams;
}

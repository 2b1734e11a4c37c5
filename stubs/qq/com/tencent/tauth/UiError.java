/* Stand-in for the QQ SDK: the error a share can end with; no real client. */
package com.tencent.tauth;

public class UiError {
}

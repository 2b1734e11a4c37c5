/* Stand-in for the Weibo SDK: the error an authorisation can end with; no real client. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

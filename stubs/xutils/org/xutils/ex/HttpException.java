/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.ex;

/**
 * 非 2xx 的响应.
 */
public class HttpException extends BaseException {
    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpException(int code, String detailMessage) {
        super("errorCode: " + code + ", msg: " + detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.http;

import org.xutils.HttpManager;
import org.xutils.common.Callback;

/**
 * getSync runs on the calling thread; non-2xx replies throw IOException here, where xUtils3 throws
 * HttpException.
 */
public final class HttpManagerImpl implements HttpManager {

    private static final HttpManagerImpl INSTANCE = new HttpManagerImpl();

    private HttpManagerImpl() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback) {
        return new HttpTask<T>(entity, "GET", callback, HttpTask.resultTypeOf(callback)).start();
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback) {
        return new HttpTask<T>(entity, "POST", callback, HttpTask.resultTypeOf(callback)).start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSync(RequestParams entity, Class<T> resultType) throws Throwable {
        return (T) new HttpTask<T>(entity, "GET", null, resultType).request();
    }
}

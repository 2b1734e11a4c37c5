/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 网络请求: 在后台线程执行, 回调在主线程.
 */
public interface HttpManager {

    <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback);

    /** 同步 GET (调用线程上执行); 图片加载在其后台线程里用它取字节. */
    <T> T getSync(RequestParams entity, Class<T> resultType) throws Throwable;
}

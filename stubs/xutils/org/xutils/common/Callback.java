/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.common;

/**
 * 回调接口. 所有回调都在主线程执行; 每个请求最后一定调用 onFinished().
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback 为 true 表示异常来自 onSuccess 本身. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** 请求结果不缓存, onCache 不会被调用. */
    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
        boolean onCache(ResultType result);
    }

    /** 下载时: onStarted, 每读一块 onLoading. onWaiting 不会被调用. */
    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    interface Cancelable {
        void cancel();
    }

    class CancelledException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}

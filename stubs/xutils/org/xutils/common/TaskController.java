/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务: autoPost 在主线程执行 (已在主线程则直接执行), run 在后台线程执行.
 * 网络请求与图片加载也用 run.
 */
public final class TaskController {

    private static final TaskController INSTANCE = new TaskController();

    /** 少量守护线程 (不挡住 JVM 退出); 同时连到服务器的请求也就这么多. */
    private final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xTask");
            t.setDaemon(true);
            return t;
        }
    });

    private TaskController() {
    }

    public static TaskController getInstance() {
        return INSTANCE;
    }

    public void autoPost(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}

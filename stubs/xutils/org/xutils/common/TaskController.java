/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务: autoPost 在主线程执行 (已在主线程则直接执行), run 在后台线程执行.
 */
public final class TaskController {

    private static final TaskController INSTANCE = new TaskController();

    private final ExecutorService executor = newPool("xTask", 3);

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

    /** 小型后台线程池 (守护线程), 网络与图片加载也用它建各自的池. */
    public static ExecutorService newPool(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "#" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }
}

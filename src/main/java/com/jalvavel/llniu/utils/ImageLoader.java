/*
 * Loads local image files into ImageViews. A cache hit is set at once. Otherwise a task is queued
 * that decodes the file scaled down to the view's size, caches it and posts it to the main thread.
 * The path stored as the view's tag at request time decides whether that posted result is applied.
 * Pool threads always take the newest queued task, so the latest requests decode first.
 */
package com.jalvavel.llniu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：线程池异步解码（按控件大小压缩），LruCache 缓存。
 * 控件的 tag 记录当前要显示的路径，复用的条目不会显示错图。
 */
public class ImageLoader {

    /**
     * Created by the first getInstance call, whose threadCount fixes the pool size; later calls
     * return the same instance.
     */
    private static ImageLoader mInstance;

    /**
     * 图片缓存
     */
    private LruCache<String, Bitmap> mLruCache;

    /**
     * 线程池
     */
    private ExecutorService mThreadPool;

    /**
     * 任务队列
     */
    private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();

    /**
     * 主线程，用于设置图片
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * 队列的调度方式：后进先出，最新滑到的条目先加载
     */
    public enum Type {
        LIFO
    }

    private ImageLoader(int threadCount) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // One eighth of the VM's maximum heap in bytes, for example 32 MB of a 256 MB heap; sizeOf
        // also counts bytes, so the units match.
        int cacheMemory = (int) (maxMemory / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height is the pixel memory; a 1000×800 ARGB_8888 bitmap counts
                // 4000 × 800 = 3,200,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
        mThreadPool = Executors.newFixedThreadPool(threadCount);
    }

    public static ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount);
        }
        return mInstance;
    }

    /**
     * 为 imageView 加载本地图片
     */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before the cache check, so a result still pending for an earlier path on
        // this reused view is ignored when it arrives.
        imageView.setTag(path);
        Bitmap bm = mLruCache.get(path);
        if (bm != null) {
            imageView.setImageBitmap(bm);
            return;
        }
        addTask(new Runnable() {
            @Override
            public void run() {
                int[] size = getImageViewSize(imageView);
                final Bitmap bitmap = decodeSampledBitmapFromPath(path, size[0], size[1]);
                // A file that cannot be decoded leaves the view unchanged and caches nothing.
                if (bitmap == null) {
                    return;
                }
                mLruCache.put(path, bitmap);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 条目被复用后 tag 已换成别的路径，就不再设置
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 任务入队，线程池里的线程取最后入队的执行
     */
    private void addTask(Runnable task) {
        // The queue is shared by all pool threads, so every add and removal happens under its
        // lock.
        synchronized (mTaskQueue) {
            mTaskQueue.add(task);
        }
        // Each added task submits exactly one pool run, and each run removes one task after its
        // own add, so removeLast never finds the queue empty. A run executes the newest queued
        // task, not necessarily the one it was submitted with.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (mTaskQueue) {
                    next = mTaskQueue.removeLast();
                }
                next.run();
            }
        });
    }

    /**
     * 控件的显示大小：实际宽高，其次布局参数，最后屏幕大小
     */
    private int[] getImageViewSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // Before layout getWidth is 0, so the layout params are tried next. MATCH_PARENT and
        // WRAP_CONTENT are negative and fall through, as does an unset max width of
        // Integer.MAX_VALUE, ending at the screen width.
        int width = imageView.getWidth();
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = displayMetrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = displayMetrics.heightPixels;
        }
        return new int[]{width, height};
    }

    /**
     * 按目标大小压缩解码
     */
    private Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Uses the larger rounded ratio: a 4000×3000 image for a 1080×1920 view gives
        // round(3.70)=4 and round(1.56)=2, so it decodes at 1000×750.
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            int widthRadio = Math.round(options.outWidth * 1.0f / reqWidth);
            int heightRadio = Math.round(options.outHeight * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

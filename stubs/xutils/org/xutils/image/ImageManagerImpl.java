/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.ImageManager;
import org.xutils.common.Callback;
import org.xutils.common.TaskController;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * 图片加载: 后台线程取字节 (http(s) 走 x.http() 的同一条路径; 本地路径或 file:// 读文件),
 * 按 ImageOptions 解码 / 缩放 / 裁剪 / 圆形, 主线程里设置到 ImageView 并回调.
 */
public final class ImageManagerImpl implements ImageManager {

    private static final ImageManagerImpl INSTANCE = new ImageManagerImpl();
    private static final ExecutorService POOL = TaskController.newPool("xImage", 3);
    private static final ImageOptions DEFAULT_OPTIONS = new ImageOptions.Builder().build();

    private final LruCache<String, Bitmap> memCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** 每个 ImageView 当前的加载任务 (只在主线程访问); 新的 bind 会取消旧的. */
    private final Map<ImageView, LoadTask> viewTasks = new WeakHashMap<ImageView, LoadTask>();

    private ImageManagerImpl() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void bind(ImageView view, String url) {
        bind(view, url, null, null);
    }

    @Override
    public void bind(ImageView view, String url, ImageOptions options) {
        bind(view, url, options, null);
    }

    @Override
    public void bind(ImageView view, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        if (options == null) {
            options = DEFAULT_OPTIONS;
        }
        LoadTask old = viewTasks.remove(view);
        if (old != null) {
            old.cancel();
        }
        Bitmap cached = options.useMemCache ? memCache.get(key(url, options)) : null;
        if (cached != null) {
            Drawable drawable = new BitmapDrawable(view.getResources(), cached);
            showImage(view, drawable, options);
            if (callback != null) {
                try {
                    try {
                        callback.onSuccess(drawable);
                    } catch (Throwable ex) {
                        callback.onError(ex, true);
                    }
                } finally {
                    callback.onFinished();
                }
            }
            return;
        }
        if (options.loadingDrawableId > 0) {
            showPlaceholder(view, options.loadingDrawableId, options);
        }
        LoadTask task = new LoadTask(url, options, view, callback);
        viewTasks.put(view, task);
        POOL.execute(task);
    }

    @Override
    public Callback.Cancelable loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        if (options == null) {
            options = DEFAULT_OPTIONS;
        }
        LoadTask task = new LoadTask(url, options, null, callback);
        Bitmap cached = options.useMemCache ? memCache.get(key(url, options)) : null;
        if (cached != null) {
            task.deliverSuccess(cached);
        } else {
            POOL.execute(task);
        }
        return task;
    }

    private static String key(String url, ImageOptions options) {
        return url + "|" + options.cacheKey();
    }

    private static void showImage(ImageView view, Drawable drawable, ImageOptions options) {
        if (options.imageScaleType != null) {
            view.setScaleType(options.imageScaleType);
        }
        view.setImageDrawable(drawable);
    }

    private static void showPlaceholder(ImageView view, int resId, ImageOptions options) {
        if (options.placeholderScaleType != null) {
            view.setScaleType(options.placeholderScaleType);
        }
        view.setImageResource(resId);
    }

    /** 后台线程: 取字节并解码. */
    private Bitmap load(String url, ImageOptions options) throws Throwable {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("empty image url");
        }
        byte[] data;
        if (url.startsWith("file://")) {
            data = readFile(url.substring("file://".length()));
        } else if (url.startsWith("/")) {
            data = readFile(url);
        } else {
            data = x.http().getSync(new RequestParams(url), byte[].class);
        }
        Bitmap bitmap = decode(data, options);
        if (options.useMemCache) {
            memCache.put(key(url, options), bitmap);
        }
        return bitmap;
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap decode(byte[] data, ImageOptions options) throws IOException {
        int w = options.width;
        int h = options.height;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (options.config != null) {
            opts.inPreferredConfig = options.config;
        }
        if (w > 0 && h > 0) {
            // 先读尺寸, 按 2 的幂缩小, 解出的图仍不小于目标尺寸
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image (" + data.length + " bytes)");
        }
        if (w > 0 && h > 0) {
            bitmap = options.crop ? centerCrop(bitmap, w, h) : fitInside(bitmap, w, h);
        }
        if (options.circular) {
            bitmap = circle(bitmap);
        }
        return bitmap;
    }

    private static Bitmap centerCrop(Bitmap src, int w, int h) {
        int bw = src.getWidth();
        int bh = src.getHeight();
        if (bw == w && bh == h) {
            return src;
        }
        float scale = Math.max((float) w / bw, (float) h / bh);
        int sw = Math.max(w, Math.round(bw * scale));
        int sh = Math.max(h, Math.round(bh * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, sw, sh, true);
        return Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
    }

    private static Bitmap fitInside(Bitmap src, int w, int h) {
        int bw = src.getWidth();
        int bh = src.getHeight();
        if (bw <= w && bh <= h) {
            return src;
        }
        float scale = Math.min((float) w / bw, (float) h / bh);
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(bw * scale)), Math.max(1, Math.round(bh * scale)), true);
    }

    private static Bitmap circle(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** 一次加载; view 为 null 时 (loadDrawable) 只回调. */
    private final class LoadTask implements Runnable, Callback.Cancelable {
        private final String url;
        private final ImageOptions options;
        private final ImageView view;
        private final Callback.CommonCallback<Drawable> callback;
        private volatile boolean cancelled;
        /** 只在主线程读写. */
        private boolean finished;

        LoadTask(String url, ImageOptions options, ImageView view, Callback.CommonCallback<Drawable> callback) {
            this.url = url;
            this.options = options;
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                deliverSuccess(load(url, options));
            } catch (Throwable ex) {
                deliverError(ex);
            }
        }

        @Override
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    finishCancelled();
                }
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        private boolean isCurrent() {
            if (view == null) {
                return true;
            }
            if (viewTasks.get(view) == this) {
                viewTasks.remove(view);
                return true;
            }
            return false;
        }

        private void finishCancelled() {
            if (finished) {
                return;
            }
            finished = true;
            if (callback != null) {
                try {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                } finally {
                    callback.onFinished();
                }
            }
        }

        void deliverSuccess(final Bitmap bitmap) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    if (cancelled || !isCurrent()) {
                        finishCancelled();
                        return;
                    }
                    finished = true;
                    Resources res = view != null ? view.getResources() : x.app().getResources();
                    Drawable drawable = new BitmapDrawable(res, bitmap);
                    if (view != null) {
                        showImage(view, drawable, options);
                    }
                    if (callback != null) {
                        try {
                            try {
                                callback.onSuccess(drawable);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        } finally {
                            callback.onFinished();
                        }
                    }
                }
            });
        }

        void deliverError(final Throwable error) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    if (cancelled || !isCurrent()) {
                        finishCancelled();
                        return;
                    }
                    finished = true;
                    if (view != null && options.failureDrawableId > 0) {
                        showPlaceholder(view, options.failureDrawableId, options);
                    }
                    if (callback != null) {
                        try {
                            callback.onError(error, false);
                        } finally {
                            callback.onFinished();
                        }
                    }
                }
            });
        }
    }
}

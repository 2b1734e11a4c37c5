/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.image;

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
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载: 后台线程里经 x.http().getSync 取字节, 按 ImageOptions 解码 / 缩放 / 裁剪 / 圆形 (结果缓存在内存),
 * 主线程里设置到 ImageView (出错时设 failure 图) 并回调.
 */
public final class ImageManagerImpl implements ImageManager {

    /**
     * Keeps decoded bitmaps only in an in-memory LruCache keyed by url and options. xUtils3 also
     * keeps a disk cache of images, which this stub lacks, so every memory-cache miss fetches the
     * url over HTTP again.
     */
    private static final ImageManagerImpl INSTANCE = new ImageManagerImpl();

    /** 键为 url 与解码选项. */
    private final LruCache<String, Bitmap> memCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** 每个 ImageView 最近一次 bind 的标记 (只在主线程访问): 更早的加载结果不再设置, 按取消回调. */
    private final Map<ImageView, Object> latest = new WeakHashMap<ImageView, Object>();

    private ImageManagerImpl() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void bind(ImageView view, String url) {
        bind(view, url, new ImageOptions(), null);
    }

    @Override
    public void bind(ImageView view, String url, ImageOptions options) {
        bind(view, url, options, null);
    }

    @Override
    public void bind(ImageView view, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        load(view, url, options, callback);
    }

    @Override
    public void loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        load(null, url, options, callback);
    }

    /** view 为 null 时 (loadDrawable) 只回调. 缓存里有则直接给出, 否则 (先显示 loading 图) 在后台加载. */
    private void load(final ImageView view, final String url, final ImageOptions options,
                      final Callback.CommonCallback<Drawable> callback) {
        final Object mark = new Object();
        if (view != null) {
            latest.put(view, mark);
        }
        final String key = url + "|" + options.cacheKey();
        Bitmap cached = memCache.get(key);
        if (cached != null) {
            deliver(view, mark, options, callback, cached, null);
            return;
        }
        if (view != null && options.loadingDrawableId > 0) {
            showPlaceholder(view, options.loadingDrawableId, options);
        }
        x.task().run(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = decode(x.http().getSync(new RequestParams(url), byte[].class), options);
                    memCache.put(key, bitmap);
                } catch (Throwable ex) {
                    error = ex;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                x.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, mark, options, callback, result, failure);
                    }
                });
            }
        });
    }

    private void deliver(ImageView view, Object mark, ImageOptions options,
                         Callback.CommonCallback<Drawable> callback, Bitmap bitmap, Throwable error) {
        boolean stale = view != null && latest.get(view) != mark;
        Drawable drawable = bitmap == null ? null : new BitmapDrawable(x.app().getResources(), bitmap);
        if (view != null && !stale) {
            if (drawable != null) {
                if (options.imageScaleType != null) {
                    view.setScaleType(options.imageScaleType);
                }
                view.setImageDrawable(drawable);
            } else if (options.failureDrawableId > 0) {
                showPlaceholder(view, options.failureDrawableId, options);
            }
        }
        if (callback == null) {
            return;
        }
        try {
            if (stale) {
                callback.onCancelled(new Callback.CancelledException("cancelled by user"));
            } else if (error != null) {
                callback.onError(error, false);
            } else {
                try {
                    callback.onSuccess(drawable);
                } catch (Throwable ex) {
                    callback.onError(ex, true);
                }
            }
        } finally {
            callback.onFinished();
        }
    }

    private static void showPlaceholder(ImageView view, int resId, ImageOptions options) {
        if (options.placeholderScaleType != null) {
            view.setScaleType(options.placeholderScaleType);
        }
        view.setImageResource(resId);
    }

    /** 后台线程: 解码, 按选项缩放 / 裁剪 / 圆形. */
    private static Bitmap decode(byte[] data, ImageOptions options) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (options.config != null) {
            opts.inPreferredConfig = options.config;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image (" + data.length + " bytes)");
        }
        int w = options.width;
        int h = options.height;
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
}

/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.http;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 一次请求: 后台线程里用 HttpURLConnection 发送 (JVM 的代理设置照常生效), 结果在主线程回调.
 * 结果类型: String (UTF-8), File (下载到 saveFilePath, 没给则到缓存目录), byte[] (getSync).
 */
final class HttpTask<T> implements Callback.Cancelable, Runnable {

    /**
     * Runs one request on an x.task() thread and posts its callbacks to the main thread through
     * autoPost. Unlike xUtils3, a non-2xx reply reaches onError as the IOException from
     * getInputStream rather than as an HttpException carrying the status code.
     */
    private final RequestParams params;
    private final String method;
    private final Callback.CommonCallback<T> callback;
    private final Class<?> resultType;

    private volatile boolean cancelled;
    /** 只在主线程读写: 是否已经给出最终回调. */
    private boolean finished;

    HttpTask(RequestParams params, String method, Callback.CommonCallback<T> callback, Class<?> resultType) {
        this.params = params;
        this.method = method;
        this.callback = callback;
        this.resultType = resultType;
    }

    /** 回调类直接实现的 CommonCallback / CacheCallback / ProgressCallback 的类型参数. */
    static Class<?> resultTypeOf(Callback.CommonCallback<?> callback) {
        ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        return (Class<?>) type.getActualTypeArguments()[0];
    }

    Callback.Cancelable start() {
        x.task().run(this);
        return this;
    }

    @Override
    public void run() {
        if (callback instanceof Callback.ProgressCallback) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        ((Callback.ProgressCallback<T>) callback).onStarted();
                    }
                }
            });
        }
        try {
            deliver(request(), null);
        } catch (Throwable ex) {
            deliver(null, ex);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        deliver(null, null);
    }

    /** 在主线程给出最终回调, 只一次: onCancelled / onError / onSuccess (它抛出的异常交给 onError), 然后 onFinished. */
    private void deliver(final Object result, final Throwable error) {
        x.task().autoPost(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                try {
                    if (cancelled) {
                        callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    } else if (error != null) {
                        callback.onError(error, false);
                    } else {
                        try {
                            callback.onSuccess((T) result);
                        } catch (Throwable ex) {
                            callback.onError(ex, true);
                        }
                    }
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private void postLoading(final long total, final long current) {
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
                }
            }
        });
    }

    /** 在调用线程上执行请求, 返回 resultType 的结果. 非 2xx 的响应由 getInputStream 抛出 IOException. */
    Object request() throws IOException {
        boolean post = "POST".equals(method);
        String url = params.uri;
        if (!post && !params.params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + formEncode();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(params.connectTimeout);
            conn.setRequestMethod(method);
            File target = null;
            File temp = null;
            long offset = 0;
            if (resultType == File.class) {
                target = params.saveFilePath != null
                        ? new File(params.saveFilePath)
                        : new File(x.app().getCacheDir(), MD5.md5(params.uri));
                target.getParentFile().mkdirs();
                temp = new File(target.getPath() + ".tmp");
                if (params.autoResume && temp.length() > 0) {
                    offset = temp.length();
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
            }
            if (post) {
                writeBody(conn);
            }
            if (offset > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            long total = offset + conn.getContentLengthLong();
            long current = offset;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream();
                 OutputStream out = temp == null ? bytes : new FileOutputStream(temp, offset > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (callback instanceof Callback.ProgressCallback) {
                        // Progress is posted only while response bytes are read, always with
                        // isDownloading true; xUtils3 also reports upload progress, with false.
                        postLoading(total, current);
                    }
                }
            }
            if (temp != null) {
                temp.renameTo(target);
                return target;
            }
            return resultType == byte[].class ? bytes.toByteArray() : new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (!params.isMultipart()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(formEncode().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String boundary = "----xUtilsFormBoundary" + Long.toHexString(System.nanoTime());
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (RequestParams.Param p : params.params) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\"";
                if (p.isFile()) {
                    String fileName = p.fileName != null ? p.fileName : ((File) p.value).getName();
                    String type = p.contentType != null ? p.contentType : "application/octet-stream";
                    out.write((head + "; filename=\"" + fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    if (p.value instanceof File) {
                        try (InputStream in = new FileInputStream((File) p.value)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                    } else {
                        out.write((byte[]) p.value);
                    }
                } else {
                    out.write((head + "\r\n\r\n" + p.valueText()).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String formEncode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.Param p : params.params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=').append(URLEncoder.encode(p.valueText(), "UTF-8"));
        }
        return sb.toString();
    }
}

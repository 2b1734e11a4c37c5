/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.http;

import org.xutils.common.Callback;
import org.xutils.common.TaskController;
import org.xutils.common.util.MD5;
import org.xutils.ex.HttpException;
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
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 一次请求: 后台线程里用 HttpURLConnection 发送 (JVM 的代理设置照常生效), 结果在主线程回调.
 * 结果类型: String (默认), File (下载到 saveFilePath), byte[].
 */
final class HttpTask<T> implements Callback.Cancelable, Runnable {

    private static final ExecutorService POOL = TaskController.newPool("xHttp", 3);
    private static final int READ_TIMEOUT = 15 * 1000;
    private static final long PROGRESS_INTERVAL_MS = 200;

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

    /** 从回调类实现的 CommonCallback / CacheCallback / ProgressCallback 的类型参数取结果类型; 取不到则为 String. */
    static Class<?> resultTypeOf(Object callback) {
        if (callback != null) {
            for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                Class<?> found = find(c.getGenericInterfaces());
                if (found == null) {
                    found = find(new Type[]{c.getGenericSuperclass()});
                }
                if (found != null) {
                    return found;
                }
            }
        }
        return String.class;
    }

    private static Class<?> find(Type[] types) {
        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type raw = pt.getRawType();
                if (raw instanceof Class && Callback.CommonCallback.class.isAssignableFrom((Class<?>) raw)) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
            } else if (type instanceof Class && Callback.CommonCallback.class.isAssignableFrom((Class<?>) type)) {
                Class<?> found = find(((Class<?>) type).getGenericInterfaces());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    Callback.Cancelable start() {
        if (callback instanceof Callback.ProgressCallback) {
            final Callback.ProgressCallback<T> pc = (Callback.ProgressCallback<T>) callback;
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        pc.onWaiting();
                    }
                }
            });
        }
        POOL.execute(this);
        return this;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (callback instanceof Callback.ProgressCallback) {
            final Callback.ProgressCallback<T> pc = (Callback.ProgressCallback<T>) callback;
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    if (!finished && !cancelled) {
                        pc.onStarted();
                    }
                }
            });
        }
        try {
            deliverSuccess(request());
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
        if (callback != null) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    finishCancelled();
                }
            });
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    private void finishCancelled() {
        if (finished) {
            return;
        }
        finished = true;
        try {
            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
        } finally {
            callback.onFinished();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(final Object result) {
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                if (cancelled) {
                    finishCancelled();
                    return;
                }
                finished = true;
                try {
                    try {
                        callback.onSuccess((T) result);
                    } catch (Throwable ex) {
                        callback.onError(ex, true);
                    }
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private void deliverError(final Throwable error) {
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                if (cancelled) {
                    finishCancelled();
                    return;
                }
                finished = true;
                try {
                    callback.onError(error, false);
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private void postLoading(final long total, final long current) {
        if (!(callback instanceof Callback.ProgressCallback)) {
            return;
        }
        final Callback.ProgressCallback<T> pc = (Callback.ProgressCallback<T>) callback;
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (!finished && !cancelled) {
                    pc.onLoading(total, current, true);
                }
            }
        });
    }

    /** 在调用线程上执行请求, 返回 resultType 的结果. */
    Object request() throws Throwable {
        boolean post = "POST".equals(method);
        String url = params.getUri();
        if (!post && !params.params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + formEncode(params.params);
        }

        File target = null;
        File temp = null;
        long offset = 0;
        if (resultType == File.class) {
            String path = params.getSaveFilePath();
            if (path == null) {
                path = new File(new File(x.app().getCacheDir(), "xUtils_download"), MD5.md5(params.getUri())).getPath();
            }
            target = new File(path);
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            temp = new File(path + ".tmp");
            if (params.isAutoResume() && temp.isFile() && temp.length() > 0) {
                offset = temp.length();
            } else {
                temp.delete();
            }
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(params.getConnectTimeout());
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (post) {
                writeBody(conn);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            checkCancelled();
            InputStream in = conn.getInputStream();
            try {
                if (resultType == File.class) {
                    return download(conn, code, in, target, temp, offset);
                }
                byte[] bytes = readAll(in);
                if (resultType == byte[].class) {
                    return bytes;
                }
                return new String(bytes, charsetOf(conn.getContentType()));
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private File download(HttpURLConnection conn, int code, InputStream in, File target, File temp, long offset)
            throws IOException {
        boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            offset = 0;
        }
        int length = conn.getContentLength();
        long total = length < 0 ? -1 : length + offset;
        long current = offset;
        long lastPost = 0;
        OutputStream out = new FileOutputStream(temp, append);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                checkCancelled();
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    postLoading(total, current);
                }
            }
        } finally {
            out.close();
        }
        postLoading(total < 0 ? current : total, current);
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot move " + temp + " to " + target);
        }
        return target;
    }

    private void checkCancelled() {
        if (cancelled) {
            throw new Callback.CancelledException("cancelled by user");
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        List<Object> parts = new ArrayList<Object>();
        if (params.isMultipart()) {
            String boundary = "----xUtilsFormBoundary" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (RequestParams.Param p : params.params) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(quote(p.name)).append('"');
                if (p.isFile()) {
                    String fileName = p.fileName;
                    if (fileName == null) {
                        fileName = p.value instanceof File ? ((File) p.value).getName() : p.name;
                    }
                    fileName = new File(fileName).getName();
                    String type = p.contentType;
                    if (type == null) {
                        type = URLConnection.guessContentTypeFromName(fileName);
                    }
                    if (type == null) {
                        type = "application/octet-stream";
                    }
                    head.append("; filename=\"").append(quote(fileName)).append("\"\r\n");
                    head.append("Content-Type: ").append(type).append("\r\n\r\n");
                    parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
                    parts.add(p.value);
                } else {
                    head.append("\r\n\r\n").append(p.valueText());
                    parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            parts.add(formEncode(params.params).getBytes(StandardCharsets.UTF_8));
        }

        long length = 0;
        for (Object part : parts) {
            length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                }
            }
        } finally {
            out.close();
        }
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22");
    }

    private static String formEncode(List<RequestParams.Param> list) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.Param p : list) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=').append(URLEncoder.encode(p.valueText(), "UTF-8"));
        }
        return sb.toString();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // 不认识的字符集按 UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}

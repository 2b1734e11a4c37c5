/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数. addParameter 的参数: GET 放进查询串, POST 放进 urlencoded 表单;
 * 加了 File / byte[] 的 body 参数时 POST 用 multipart/form-data.
 * 同名参数按加入顺序全部发送.
 */
public class RequestParams {

    /** 一个参数: 值可以是普通值, File 或 byte[] (后两者带可选的 contentType / fileName). */
    static final class Param {
        final String name;
        final Object value;
        final String contentType;
        final String fileName;

        Param(String name, Object value, String contentType, String fileName) {
            this.name = name;
            this.value = value;
            this.contentType = contentType;
            this.fileName = fileName;
        }

        boolean isFile() {
            return value instanceof File || value instanceof byte[];
        }

        String valueText() {
            return value == null ? "" : String.valueOf(value);
        }
    }

    final String uri;
    int connectTimeout = 15 * 1000;
    String saveFilePath;
    boolean autoResume;
    final List<Param> params = new ArrayList<Param>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** 断点续传: 上次未下完的临时文件存在时用 Range 头接着下. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void addParameter(String name, Object value) {
        params.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, File value) {
        params.add(new Param(name, value, null, null));
    }

    /** value 为 byte[] 或 File 时作为文件部分上传, 其余当作普通字段. */
    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        params.add(new Param(name, value, contentType, fileName));
    }

    boolean isMultipart() {
        for (Param p : params) {
            if (p.isFile()) {
                return true;
            }
        }
        return false;
    }
}

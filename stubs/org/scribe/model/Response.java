// Stands in for the scribe library's org.scribe.model.Response (see OAuthRequest: the real scribe
// 1.3.7 lacks the proxy constructor the app calls). Only the members the app calls.
package org.scribe.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP 应答. For an error code the body is read from the error stream.
 */
public class Response {
    private final int code;
    private final Map<String, String> headers = new HashMap<>();
    private final String contentEncoding;
    private final InputStream stream;
    private String body;

    Response(HttpURLConnection connection) throws IOException {
        code = connection.getResponseCode();
        for (String key : connection.getHeaderFields().keySet()) {
            if (key != null) {
                headers.put(key, connection.getHeaderField(key));
            }
        }
        contentEncoding = connection.getContentEncoding();
        stream = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 400;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 应答的原始数据流（未解压）
     */
    public InputStream getStream() {
        return stream;
    }

    /**
     * 应答正文（UTF-8，gzip 已解压）；没有正文时为空串.
     */
    public String getBody() {
        if (body == null) {
            try {
                body = readBody();
            } catch (IOException e) {
                throw new RuntimeException("Problems reading the response body", e);
            }
        }
        return body;
    }

    private String readBody() throws IOException {
        if (stream == null) {
            return "";
        }
        InputStream in = "gzip".equalsIgnoreCase(contentEncoding) ? new GZIPInputStream(stream) : stream;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}

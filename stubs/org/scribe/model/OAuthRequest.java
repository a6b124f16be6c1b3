// Stands in for the scribe library's org.scribe.model.OAuthRequest, with a proxy constructor
// (OAuthRequest(Verb, String, String, int)) that the real scribe 1.3.7 class lacks and
// DefaultApiService calls. Only the members the app calls; real HTTP through HttpURLConnection.
package org.scribe.model;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * HTTP 请求：查询参数、表单参数（POST，application/x-www-form-urlencoded，UTF-8）、请求头、超时、代理.
 */
public class OAuthRequest {
    private static final String CHARSET = "UTF-8";

    private final Verb verb;
    private final String url;
    private final String proxyIp;
    private final int proxyPort;
    private final List<String[]> querystringParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Integer connectTimeout;
    private Integer readTimeout;

    public OAuthRequest(Verb verb, String url) {
        this(verb, url, null, 0);
    }

    /**
     * 经 HTTP 代理 proxyIp:proxyPort 发送
     */
    public OAuthRequest(Verb verb, String url, String proxyIp, int proxyPort) {
        this.verb = verb;
        this.url = url;
        this.proxyIp = proxyIp;
        this.proxyPort = proxyPort;
    }

    public void addQuerystringParameter(String key, String value) {
        querystringParams.add(new String[]{key, value});
    }

    public void addBodyParameter(String key, String value) {
        bodyParams.add(new String[]{key, value});
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setConnectTimeout(int duration, TimeUnit unit) {
        connectTimeout = (int) unit.toMillis(duration);
    }

    public void setReadTimeout(int duration, TimeUnit unit) {
        readTimeout = (int) unit.toMillis(duration);
    }

    /**
     * 不含查询参数的地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 发送请求. An I/O failure is thrown as a RuntimeException, as scribe does.
     */
    public Response send() {
        try {
            String completeUrl = url;
            if (!querystringParams.isEmpty()) {
                completeUrl += (url.indexOf('?') < 0 ? "?" : "&") + encode(querystringParams);
            }
            URL u = new URL(completeUrl);
            HttpURLConnection connection;
            if (proxyIp != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIp, proxyPort));
                connection = (HttpURLConnection) u.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) u.openConnection();
            }
            connection.setRequestMethod(verb.name());
            if (connectTimeout != null) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (readTimeout != null) {
                connection.setReadTimeout(readTimeout);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (verb == Verb.POST) {
                byte[] body = encode(bodyParams).getBytes(CHARSET);
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                }
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return new Response(connection);
        } catch (IOException e) {
            // An I/O failure surfaces as a plain RuntimeException, whereas scribe throws its
            // OAuthConnectionException, a RuntimeException subclass, so a catch written for that
            // type never matches in this stub.
            throw new RuntimeException("Problems while creating connection to " + url, e);
        }
    }

    private static String encode(List<String[]> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns a space into "+", leaves "*" as is and turns "~" into "%7E",
            // whereas scribe's OAuthEncoder gives "%20", "%2A" and "~".
            sb.append(URLEncoder.encode(param[0], CHARSET)).append('=');
            if (param[1] != null) {
                sb.append(URLEncoder.encode(param[1], CHARSET));
            }
        }
        return sb.toString();
    }
}

// Stand-in for the app's REST API server: one request as a handler sees it (parameters of the query
// string and of an x-www-form-urlencoded body, UTF-8, each name possibly repeated) and the signed-in user.
package apiserver;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {
    private final ApiServer server;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private String rawBody;

    Call(ApiServer server, String query, String body) {
        this.server = server;
        parse(query);
        parse(body);
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public ApiServer server() {
        return server;
    }

    public boolean has(String name) {
        String v = param(name);
        return v != null && !v.isEmpty();
    }

    /** First value of a parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** All values of a repeated parameter (empty list if none). */
    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }

    public Long longParam(String name) throws ApiError {
        String v = param(name);
        if (v == null || v.isEmpty() || "null".equals(v)) {
            return null;
        }
        try {
            return Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1, "Bad parameter " + name);
        }
    }

    public long longParam(String name, long def) throws ApiError {
        Long v = longParam(name);
        return v == null ? def : v;
    }

    public Integer intParam(String name) throws ApiError {
        Long v = longParam(name);
        return v == null ? null : v.intValue();
    }

    public int intParam(String name, int def) throws ApiError {
        Integer v = intParam(name);
        return v == null ? def : v;
    }

    public Boolean boolParam(String name) {
        String v = param(name);
        return v == null || v.isEmpty() ? null : Boolean.valueOf(v.trim());
    }

    public List<Long> longParams(String name) throws ApiError {
        List<Long> out = new ArrayList<>();
        for (String v : params(name)) {
            try {
                out.add(Long.valueOf(v.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(1, "Bad parameter " + name);
            }
        }
        return out;
    }

    /** A parameter the app sends as one JSON string (@ParamJson getters), parsed with Gson; null if absent. */
    public <T> T jsonParam(String name, Type type) throws ApiError {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return server.gson().fromJson(v, type);
        } catch (RuntimeException e) {
            throw new ApiError(1, "Bad parameter " + name);
        }
    }

    /** A parameter that must be present and non-empty. */
    public String require(String name) throws ApiError {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(1, "Missing parameter " + name);
        }
        return v;
    }

    /** The user of the access_token parameter, or null when there is none or it is not valid. */
    public User user() {
        return server.store().userByToken(param("access_token"));
    }

    /** The signed-in user; without one, HTTP 401 (the app then logs in again and retries). */
    public User requireUser() throws ApiError {
        User u = user();
        if (u == null) {
            throw ApiError.unauthorized(has("access_token"));
        }
        return u;
    }

    /** Send this JSON text as the whole response body instead of the envelope. */
    public void raw(String json) {
        this.rawBody = json;
    }

    String rawBody() {
        return rawBody;
    }
}

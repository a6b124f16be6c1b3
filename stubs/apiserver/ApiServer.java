// Stand-in for the app's REST API server (the back end DefaultApiService talks to), on 127.0.0.1 only.
// Every path answers with the envelope DefaultApiService parses,
// {"code":0,"message":"...","data":<data>,"success":true} in that order, Dates as epoch millis;
// /oauth/token answers like an OAuth2 server. All data is kept in memory (Store).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {
    /** Answers one path; the returned object becomes the envelope's data (Gson, Dates as epoch millis). */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** The salt DefaultApiService.generateTrustPassword adds. */
    static final String TRUST_PASSWORD_SALT = "TRUST_PASSWORD_SALT_PLACEHOLDER";

    private final int requestedPort;
    private final String clientId;
    private final String clientSecret;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson;
    private HttpServer http;
    /** What /api/check-update answers (the app's manifest has versionCode 1, so by default: no update). */
    int latestVersionCode = 1;
    String latestVersionName = "1.0";
    String latestExplain = "";
    boolean latestForcibly = false;

    public ApiServer(int port, String clientId, String clientSecret) {
        this.requestedPort = port;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.gson = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.getTime());
                    }
                })
                .create();
        route("/oauth/token", new Handler() {
            @Override
            public Object handle(Call call) throws ApiError {
                return token(call);
            }
        });
        UserApi.register(this);
        StudyApi.register(this);
    }

    /** Sets the version /api/check-update offers (an APK can be served with saveFile("pelvelix.apk", ...)). */
    public void setLatestVersion(int versionCode, String versionName, String explain, boolean forcibly) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestExplain = explain;
        latestForcibly = forcibly;
    }

    /** Registers (or replaces) the handler of a path, e.g. "/api/topic/list". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public Store store() {
        return store;
    }

    public Gson gson() {
        return gson;
    }

    public String clientId() {
        return clientId;
    }

    public String clientSecret() {
        return clientSecret;
    }

    /** The bound port (useful when started with port 0). */
    public int port() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        System.out.println("[apiserver] listening on http://127.0.0.1:" + port());
    }

    /** This server's base URL, e.g. http://127.0.0.1:18080 (for URLs it hands out). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A plain one-colour PNG picture (gifts, ads). */
    static byte[] plainPng(int width, int height, Color colour) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** Keeps a file and returns the URL at which it is served (baseUrl()/files/name). */
    public String saveFile(String name, String contentType, byte[] data) {
        Store.StoredFile f = new Store.StoredFile();
        f.contentType = contentType;
        f.data = data;
        synchronized (store) {
            store.files.put(name, f);
        }
        return baseUrl() + "/files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            Store.StoredFile f;
            synchronized (store) {
                f = store.files.get(path.substring("/files/".length()));
            }
            ex.getResponseHeaders().set("Content-Type", f == null ? "text/plain" : f.contentType);
            byte[] bytes = f == null ? "Not found".getBytes(StandardCharsets.UTF_8) : f.data;
            ex.sendResponseHeaders(f == null ? 404 : 200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
            return;
        }
        try {
            String form = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                form = readBody(ex.getRequestBody());
            }
            // as RFC 6749 asks, the token endpoint takes credentials from the POST body only, never from the URL
            Call call = new Call(this, "/oauth/token".equals(path) ? null : ex.getRequestURI().getRawQuery(), form);
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
                body = "{\"error\":\"not_found\",\"error_description\":\"No such path " + path + "\"}";
            } else {
                try {
                    Object data;
                    synchronized (store) {
                        data = handler.handle(call);
                    }
                    body = call.rawBody() != null ? call.rawBody() : envelope(0, "success", data, true);
                } catch (ApiError e) {
                    status = e.getHttpStatus();
                    if (status == 200) {
                        body = envelope(e.getCode(), e.getMessage(), null, false);
                    } else {
                        Map<String, String> err = new LinkedHashMap<>();
                        err.put("error", e.getOauthError());
                        err.put("error_description", e.getMessage());
                        body = gson.toJson(err);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"error\":\"server_error\",\"error_description\":" + gson.toJson(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The envelope, fields in the order DefaultApiService's substring parsing needs. */
    public String envelope(int code, String message, Object data, boolean success) {
        return "{\"code\":" + code
                + ",\"message\":" + gson.toJson(message)
                + ",\"data\":" + (data == null ? "null" : gson.toJson(data))
                + ",\"success\":" + success + "}";
    }

    /** /oauth/token: grant_type password (user name or phone + password or trust password) or refresh_token. */
    private Object token(Call call) throws ApiError {
        // Client credentials are read only through call.param, and Call is built without the
        // request headers. RFC 6749 requires an OAuth2 server to accept HTTP Basic client
        // authentication in the Authorization header, but this stub never looks at it.
        if (!clientId.equals(call.param("client_id")) || !clientSecret.equals(call.param("client_secret"))) {
            throw ApiError.oauth(401, "invalid_client", "Bad client credentials");
        }
        String grant = call.param("grant_type");
        Store.Token token;
        if ("password".equals(grant)) {
            User u = store.userByLogin(call.param("username"));
            String password = call.param("password");
            if (u == null || password == null
                    || !(password.equals(u.password) || password.equals(trustPassword(u.userName)))) {
                throw ApiError.oauth(400, "invalid_grant", "Bad credentials");
            }
            token = store.issueToken(u);
        } else if ("refresh_token".equals(grant)) {
            Store.Token old = store.refreshTokens.remove(call.param("refresh_token"));
            if (old == null || store.userById(old.uid) == null) {
                // RFC 6749 answers an invalid, expired or revoked refresh token with HTTP 400 and
                // "invalid_grant". This stub answers with HTTP 401 and "invalid_token" instead.
                throw ApiError.oauth(401, "invalid_token", "Invalid refresh token");
            }
            store.accessTokens.remove(old.accessToken);
            token = store.issueToken(store.userById(old.uid));
        } else {
            throw ApiError.oauth(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        // The token response carries only access_token, refresh_token and expires_in. RFC 6749
        // also requires a token_type field in a successful token response, which this stub leaves
        // out.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token.accessToken);
        m.put("refresh_token", token.refreshToken);
        m.put("expires_in", (token.expiresAt - System.currentTimeMillis()) / 1000);
        call.raw(gson.toJson(m));
        return null;
    }

    /** What DefaultApiService.generateTrustPassword computes for a user name, on this server's date. */
    public static String trustPassword(String userName) {
        if (userName == null) {
            return null;
        }
        String reversed = "";
        for (int i = userName.length() - 1; i > -1; i--) {
            reversed += userName.charAt(i);
        }
        return md5(new SimpleDateFormat("yyMMdd").format(new Date()) + reversed + TRUST_PASSWORD_SALT);
    }

    /** Lower-case hex MD5 of a string's bytes (UTF-8), as the app's signs use. */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String id = args.length > 1 ? args[1] : "pelvelix-android";
        String secret = args.length > 2 ? args[2] : "pelvelix-secret";
        new ApiServer(port, id, secret).start();
    }
}

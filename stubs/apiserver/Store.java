// Stand-in for the app's REST API server: all its data, in memory.
// Requests are handled one at a time while holding this object's lock (see ApiServer), so handlers
// may use the plain maps freely; code outside a handler (a test) should synchronize on the store.
package apiserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** An issued OAuth2 token pair. */
    public static class Token {
        public String accessToken;
        public String refreshToken;
        public long uid;
        public long expiresAt;
    }

    /** One points (integral) change of a user; integral is signed (got or spent). */
    public static class PointsLog {
        public long uid;
        public int integral;
        public String description;
        public Date logTime = new Date();
    }

    /** A file the server serves at /files/<name>. */
    public static class StoredFile {
        public String contentType;
        public byte[] data;
    }

    /** One "sent" SMS. */
    public static class Sms {
        public String phone;
        public String text;
    }

    public static final long TOKEN_SECONDS = 12 * 3600;

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Token> accessTokens = new HashMap<>();
    public final Map<String, Token> refreshTokens = new HashMap<>();
    /** Latest code sent to each phone number. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    /** Every SMS sent, oldest first. */
    public final List<Sms> smsLog = new ArrayList<>();
    public final List<PointsLog> pointsLog = new ArrayList<>();
    /** Served at /files/<name> (avatars, uploads, gift pictures). */
    public final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private final Map<String, Map<Long, ?>> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Next id of a kind ("user", "topic", ...), starting at 1. */
    public synchronized long nextId(String kind) {
        Long last = sequences.get(kind);
        long next = last == null ? 1 : last + 1;
        sequences.put(kind, next);
        return next;
    }

    /** A named collection (id -> record), created empty on first use; keeps insertion order. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Map<Long, T> table(String name) {
        Map<Long, ?> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<Long, T>();
            tables.put(name, t);
        }
        return (Map<Long, T>) t;
    }

    public synchronized User userById(Long uid) {
        return uid == null ? null : users.get(uid);
    }

    public synchronized User userByName(String userName) {
        if (userName == null) {
            return null;
        }
        for (User u : users.values()) {
            if (userName.equals(u.userName)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phoneNumber)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByNo(String no) {
        if (no == null || no.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (no.equals(u.no)) {
                return u;
            }
        }
        return null;
    }

    /** Login name: a user name, else a phone number. */
    public synchronized User userByLogin(String login) {
        User u = userByName(login);
        return u != null ? u : userByPhone(login);
    }

    /** Stores a new user: gives it the next uid and, if it has none, a user number (no). */
    public synchronized void addUser(User u) {
        u.uid = nextId("user");
        if (u.no == null || u.no.isEmpty()) {
            u.no = String.valueOf(10000000 + u.uid);
        }
        users.put(u.uid, u);
    }

    public synchronized Token issueToken(User u) {
        Token t = new Token();
        t.uid = u.uid;
        t.accessToken = randomHex(16);
        t.refreshToken = randomHex(16);
        t.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        accessTokens.put(t.accessToken, t);
        refreshTokens.put(t.refreshToken, t);
        return t;
    }

    /** The user of a valid access token, else null. */
    public synchronized User userByToken(String accessToken) {
        Token t = accessToken == null ? null : accessTokens.get(accessToken);
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return users.get(t.uid);
    }

    /** Adds (or, negative, takes) points and records the change. */
    public synchronized void addPoints(User u, int delta, String description) {
        u.integral += delta;
        PointsLog log = new PointsLog();
        log.uid = u.uid;
        log.integral = delta;
        log.description = description;
        pointsLog.add(log);
    }

    /** "Sends" an SMS code: keeps it as the phone's current code, logs it and prints it. */
    public synchronized void sendPhoneCode(String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        Sms sms = new Sms();
        sms.phone = phone;
        sms.text = "Your verification code is " + code;
        phoneCodes.put(phone, code.toString());
        smsLog.add(sms);
        System.out.println("[apiserver] SMS to " + phone + ": " + sms.text);
    }

    /** The last code sent to a phone number, or null. */
    public synchronized String lastPhoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** True (and the code used up) if it is the phone's current code. */
    public synchronized boolean usePhoneCode(String phone, String code) {
        String expected = phone == null ? null : phoneCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        phoneCodes.remove(phone);
        return true;
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}

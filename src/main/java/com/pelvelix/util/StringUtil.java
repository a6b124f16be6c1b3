package com.pelvelix.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class StringUtil {

    /**
     * 1 gives "A", 2 gives "B", and so on: the option label for a 1-based option number.
     */
    public static String digitToLetter(int digit) {
        return String.valueOf((char) ('A' + digit - 1));
    }

    /**
     * Name shown for an answerer or replier. Encrypted topics (type 1) show the real name first,
     * other topics the nickname; the account name is the last fallback.
     */
    public static String getShowName(int categoryId, String nickName, String name, String userName) {
        if (categoryId == AppConfig.CATEGORY_ENCRYPT && !isEmpty(name)) {
            return name;
        }
        if (!isEmpty(nickName)) {
            return nickName;
        }
        return userName;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, e.g. for request signs.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the file at path and returns its bytes as Base64 on one line (NO_WRAP), the form the
     * upload requests send.
     */
    public static String phtotBase64(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * Sorts the characters of the string, e.g. "CAB" gives "ABC".
     */
    public static String sortString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] chars = str.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}

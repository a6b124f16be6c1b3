package com.pelvelix.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of the newest received SMS.
 */
public class QueryAuthSmsHelper {

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /**
     * A code is a run of 4 to 8 digits.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    /**
     * The first code in the newest inbox message, or null when there is none.
     */
    public static String getSmsFromPhone(Context context) {
        Cursor cursor = context.getContentResolver().query(SMS_INBOX, new String[]{"body", "date"},
                null, null, "date desc");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String body = cursor.getString(cursor.getColumnIndex("body"));
            if (body == null) {
                return null;
            }
            Matcher matcher = CODE_PATTERN.matcher(body);
            return matcher.find() ? matcher.group() : null;
        } finally {
            cursor.close();
        }
    }
}

/*
 * Small string helpers: dotted-version comparison, first regex match, and round-tripping a
 * Serializable through Base64 text. All are static and stateless, and the two serialization
 * methods log and return null instead of throwing.
 */
package com.growingio.android.sdk.gtouch.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.growingio.android.sdk.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String TAG = "StringUtil";

    /**
     * Compares dotted versions part by part as numbers ("2.10.0" > "2.9.4"); a missing part counts
     * as 0. Returns a negative, zero or positive number.
     */
    public static int compareVersion(String version1, String version2) {
        // The dot is escaped because split takes a regex. "1.2" and "1.2.0" compare equal, since
        // the shorter list is padded with 0.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A part that is not a plain integer, such as "0-beta", makes Integer.parseInt throw
            // NumberFormatException out of this method.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The first part of input that matches regex, or null (also for null input).
     */
    public static String getMatcher(String regex, String input) {
        if (input == null) {
            return null;
        }
        // The pattern is compiled on every call. find searches anywhere in the input, so
        // getMatcher("\\d+", "v12b") gives "12".
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Java serialization as Base64 text; null on failure.
     */
    public static String objectSerialize(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffer; reading the bytes before this could miss
            // data.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * Reverses objectSerialize; null for empty text or on failure.
     */
    @SuppressWarnings("unchecked")
    public static <T> T objectDeserialization(String serialized) {
        if (TextUtils.isEmpty(serialized)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(serialized, Base64.NO_WRAP)));
            try {
                // The cast is unchecked, so a wrong T surfaces as ClassCastException at the
                // caller, not here.
                return (T) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }
}

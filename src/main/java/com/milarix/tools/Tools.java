/*
 * Static helpers for input checks, MD5 hex digests, network status and the preview-time text
 * format.
 */
package com.milarix.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {
    /** The preview-time text that LiveSettingActivity shows and builds, e.g. "2024年3月5日9时7分". */
    private static final String DATE_PATTERN = "yyyy年M月d日H时m分";

    public static boolean isPwdData(String pwd) {
        // The whole string must be 6 to 30 ASCII letters or digits; a null argument throws.
        return pwd.matches("[A-Za-z0-9]{6,30}");
    }

    public static boolean phoneNumber(String number) {
        // The whole string must be eleven digits: a 1, then 3 to 9, then nine more. For example,
        // 13000000000 passes and 12000000000 fails.
        return number.matches("1[3-9][0-9]{9}");
    }

    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x left-pads with zeros, so digests that start with zero bytes still give 32
            // lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected.
        return info != null && info.isConnected();
    }

    public static String judgeDate() {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(DATE_PATTERN).format(new Date());
    }

    /** Milliseconds since the epoch of a preview-time text, as a string. */
    public static String StrToTimes(String date) throws ParseException {
        // Text that does not fit the pattern throws ParseException. The device's default time zone
        // decides the instant.
        return String.valueOf(new SimpleDateFormat(DATE_PATTERN).parse(date).getTime());
    }

    public static String formatTime(int seconds) {
        // 3725 gives "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

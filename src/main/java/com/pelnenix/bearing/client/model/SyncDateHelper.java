package com.pelnenix.bearing.client.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as the server and the push messages send them, such as
 * 2026-12-17T09:30:00.
 */
public class SyncDateHelper {

    private static SimpleDateFormat getFormat(TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * @return the date, or null when the text is no such date
     */
    public static Date getDate(String text, TimeZone timeZone) {
        try {
            return getFormat(timeZone).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        return getFormat(timeZone).format(date);
    }
}

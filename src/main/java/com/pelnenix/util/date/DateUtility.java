/*
 * Gives whole seconds elapsed since a date, dropping any partial second.
 */
package com.pelnenix.util.date;

import java.util.Date;

public class DateUtility {

    public static long getElapsedTimeInSecondsSinceCreation(Date createdAt) {
        return (System.currentTimeMillis() - createdAt.getTime()) / 1000;
    }
}

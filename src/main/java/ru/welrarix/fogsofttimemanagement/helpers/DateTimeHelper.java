/*
 * Converts and formats time values. Hours appear in two forms: H.MM, where the two decimals are
 * minutes (1.30 is an hour and a half), and decimal hours from getRedmineHours (1.5). Millisecond
 * durations print as HH:mm:ss, and dates print as dd.MM.yyyy.
 */
package ru.welrarix.fogsofttimemanagement.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {
    private static DateFormat _formatter;

    private DateTimeHelper() {
    }

    public static String formatTime(int h, int m) {
        return String.format("%02d:%02d", h, m);
    }

    /**
     * The fraction's two decimals are read as minutes, so 2.45 gives 02:45, or 02:45:00 when
     * withSeconds is set.
     */
    public static String formatTime(double hours, boolean withSeconds) {
        int clearHours = (int) Math.floor(hours);
        // Rounding is needed because 2.45 - 2 is not exactly 0.45 in double, and 0.29 * 100 is
        // just under 29, so a plain cast could lose a minute.
        double fractionHours = roundTo2Places(hours - clearHours);
        int minutes = (int) Math.round(fractionHours * 100);
        return withSeconds ? String.format("%02d:%02d:00", clearHours, minutes) : formatTime(clearHours, minutes);
    }

    public static int getTrunkHours(double hours) {
        return (int) Math.floor(hours);
    }
    public static int getMinutes(double time) {
        int h = getTrunkHours(time);
        double m = roundTo2Places(time - h);
        return (int) Math.round(m * 100);
    }
    public static double roundTo2Places(double n) {
        double a = n * 100;
        return Math.round(a) / 100.0;
    }
    public static DateFormat getFormatter() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    }

    public static String formatDate(Date date) {
        return getFormatter().format(date);
    }

    /**
     * Drops seconds and packs whole minutes into the decimals: 5,400,000 ms is 90 minutes, so the
     * result is 1 + 30/100 = 1.30.
     */
    public static double millisecondsToHours(double millis) {
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return hours + (minutes % 60) / 100.0;
    }

    /**
     * Built once on first call and then reused. GMT keeps any zone offset out, so a millisecond
     * count prints as a duration: 3,723,000 gives 01:02:03.
     */
    public static DateFormat getTimeFormatter() {
        if (_formatter == null) {
            _formatter = new SimpleDateFormat("HH:mm:ss");
            _formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return _formatter;
    }

    public static String getTimeString(long millis) {
        Date date = new Date(millis);
        return getTimeFormatter().format(date);
    }

    /**
     * Minutes become a true fraction of an hour, rounded to two places, so 1 hour and 20 minutes
     * gives 1 + 0.33 = 1.33.
     */
    public static double getRedmineHours(int totalHours, int totalMinutes) {
        double redmineMinutes = roundTo2Places(totalMinutes / 60.0);
        return totalHours + redmineMinutes;
    }

    /**
     * Expects "H:M", so "2:05" gives {2, 5}. Input without a colon throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static int[] parseTimeInput(String input) {
        String[] spendTime = input.split(":");
        int hours = Integer.parseInt(spendTime[0]);
        int mins = Integer.parseInt(spendTime[1]);

        return new int[] { hours, mins };
    }

}

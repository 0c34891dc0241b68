/*
 * Converts between Date objects and the strings the app shows or exchanges, using shared static
 * SimpleDateFormat instances whose time zones are set once in the static block. Methods that use
 * the shared instances are synchronized on the class, and the helpers that build a new formatter
 * per call are not. Machine-readable strings come out in UTC or the device zone depending on the
 * method. Display strings use the device zone or the default locale's DateFormat styles.
 */
package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormats {

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEEE dd-MM-yyyy", Locale.US);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat dayDateTimeFormat = new SimpleDateFormat("EEEE dd-MM-yyyy HH:mm", Locale.getDefault());

    static {
        // Timestamps parsed by dateTimeFormat are read as UTC. The display formats follow the
        // device zone as adjusted by defaultTimeZone, and dateFormat keeps the JVM default zone it
        // was created with.
        TimeZone timeZone = defaultTimeZone();
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dayDateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        dayDateTimeFormat.setTimeZone(timeZone);
    }

    public static synchronized String formatDayDateTime(Date date){
        return dayDateTimeFormat.format(date);
    }

    public static synchronized String formatDate(Date date){
        return DateFormat.getDateInstance(DateFormat.FULL).format(date);
    }

    public static synchronized String formatTime(Date date){
        return timeFormat.format(date);
    }

    public static synchronized String formatLongDate(Date date){
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatStartOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, -1);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    public static String formatIsoDate(Date date){
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Reparses a yyyy-MM-dd string and reformats it in the locale's MEDIUM style; input that does
     * not parse yields an empty string instead of an exception.
     */
    public static synchronized String parseToDisplayDate(String date){
        try {
            return formatLongDate(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatIsoDateLocal(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(defaultTimeZone());
        return sdf.format(date);
    }

    /**
     * Returns null when the string does not match yyyy-MM-dd HH:mm:ss, so callers must check the
     * result before using it.
     */
    public static synchronized Date parseDateTime(String date){
        Date parsed = null;
        try {
            parsed = dateTimeFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    private static TimeZone defaultTimeZone() {
        TimeZone zone = TimeZone.getDefault();

        // I fusi di Istanbul vengono forzati a GMT+03
        if(zone.getID().contains("Istanbul"))
            zone = TimeZone.getTimeZone("GMT+03");

        return zone;
    }

    /**
     * Two dates count as the same day when their FULL-style strings in the default zone are equal.
     * For example, 23:00 and 01:00 the next morning differ even though they are two hours apart.
     */
    public static boolean isSameDay(Date date1, Date date2){
        return formatDate(date1).equals(formatDate(date2));
    }
}

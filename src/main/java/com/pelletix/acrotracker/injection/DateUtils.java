package com.pelletix.acrotracker.injection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * Static helpers. Each method builds its own SimpleDateFormat, so no formatter is shared between
 * calls.
 */
public class DateUtils {

    public static final String DATE_FORMAT_TIME = "MMM dd, yyyy HH:mm";

    public static final String DF_INJECTION_SITE = "EEEE, dd MMMM";

    public static final String TF_INJECTION_SITE = "h:mm a";

    public static final String WEEKLY_WHEEL_FORMAT = "MMM dd, yyyy";
    public static final String MONTHLY_WHEEL_FORMAT = "MMM, yyyy";

    public static final String DAY_FORMAT = "EEEE";

    private DateUtils() {
    }

    /**
     * Uses the default locale and time zone. On any failure the error is printed and null is
     * returned.
     */
    public static String getDateInString(Date date, String format) {
        String dateString = null;
        SimpleDateFormat dateFormat = null;

        try {
            dateFormat = new SimpleDateFormat(format);
            dateString = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Returns null instead of throwing when the string is null or does not fit the format.
     */
    public static Date getDateFromString(String stringDate, String format) {
        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            date = dateFormat.parse(stringDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses with one pattern and prints with another; "dd/MM/yyyy HH:mm" to "dd/MM/yyyy" drops
     * the time. Returns null on any failure.
     */
    public static String convertDateFormat(String stringDate, String format,
                                           String newFormat) {
        String newStringDate = null;

        try {
            SimpleDateFormat srcFormat = new SimpleDateFormat(format);
            Date date = srcFormat.parse(stringDate);

            // Supplying new format
            SimpleDateFormat destFormat = new SimpleDateFormat(newFormat);

            // setting date to new format
            newStringDate = destFormat.format(Objects.requireNonNull(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newStringDate;
    }

    /**
     * Absolute number of whole days between the two dates.
     */
    public static int getDaysDifference(Date startDate, Date endDate) {

        // milliseconds
        long different = startDate.getTime() - endDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division truncates before abs, so two times 47 hours apart give 1.
        return (int) Math.abs(different / daysInMilli);

    }

    /**
     * Adds six days, so a Monday gives the following Sunday, the last day of a seven-day span.
     */
    public static Date addDays(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 6);

        return cal.getTime();
    }

    /**
     * Adds one calendar month. Calendar clamps the day, so the 31st moves to the last day of a
     * shorter month.
     */
    public static Date addMonths(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);

        return cal.getTime();
    }

    public static int findMonthDiff(String startDate, String endDate, String dateFormat) {

        Date startMonth = getDateFromString(startDate, dateFormat);
        Date endMonth = getDateFromString(endDate, dateFormat);

        // Each year between the two adds 12 months, so November to the next February gives
        // 12 - 9 = 3 and January to the next January 12. An unparsable string gives a null date
        // and this line throws.
        int diff = (endMonth.getYear() - startMonth.getYear()) * 12 + endMonth.getMonth() - startMonth.getMonth();

        if (diff < 0) {
            diff += 12;
        }

        return diff;
    }

    /**
     * This Function will take two input dates and calculate no. of weeks between these two
     *
     * @param startDate : The start date
     * @param endDate   : End Date
     * @return : Difference between start and end date in weeks
     */
    public static int findWeeksDiff(Date startDate, Date endDate) {

        int week = 0;

        //return negated difference if end date comes before start date
        if (endDate.before(startDate)) {
            // Swapping the arguments lets the loop below count upward only.
            return -findWeeksDiff(endDate, startDate);
        }

        //Reset the Start and End Date's Hours, Minutes and Seconds
        startDate = resetTime(startDate);
        // Clearing the times makes only calendar days count, so Monday 23:00 to the next Monday
        // 01:00 gives 1 week.
        endDate = resetTime(endDate);

        GregorianCalendar startDateCal = new GregorianCalendar();
        startDateCal.setTime(startDate);

        // Partial weeks count as whole: 8 days apart gives 2, and equal dates give 0.
        while (startDateCal.getTime().before(endDate)) {
            startDateCal.add(Calendar.WEEK_OF_YEAR, 1);
            week++;
        }

        return week;
    }

    private static Date resetTime(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }
}

/*
 * Static helpers that turn millisecond durations, epoch timestamps and date strings into display
 * text or back into epoch milliseconds. Duration formatters split the value with integer division
 * and remainders and zero-pad each field. Date conversions build a new SimpleDateFormat on every
 * call and use the device's default time zone unless UTC is set. The relative "ago" text is built
 * from strings looked up by key through LanguageUtils.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final String TAG = "TimeUtil";
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTES = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTES;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    /**
     * Scratch buffer of ten decimal digits, overwritten by approximately on every call and shared
     * across calls.
     */
    private static int[] temp = new int[10];


    public static String formatDuration(long duration, boolean isNeedHour) {

        // The first field is whole hours, the second is minutes within the hour and the third is
        // seconds within the minute; 3725000 ms gives 1, 2 and 5, so "01:02:05".
        long days = (long) (duration / (60 * 60 * 1000));
        long hours = (long) (duration / (60 * 1000) % 60);
        long minutes = (long) (duration / 1000 % 60);

        StringBuilder sb = new StringBuilder();

        // The first field is dropped when it is zero unless isNeedHour is set; 125000 ms gives
        // "02:05", or "00:02:05" with isNeedHour.
        if (days > 0 || isNeedHour) {
            if (days < 10) {
                sb.append('0');
            }
            sb.append(days);
            sb.append(':');
        }

        if (hours < 10) {
            sb.append('0');
        }
        sb.append(hours);

        sb.append(':');

        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);

        return sb.toString();
    }

    public static String formatDuration(long duration) {
        return formatDuration(duration, false);
    }


    /***
     * 大概时间
     *
     * @param duration : 需要取近似值的数
     */
    private static int approximately(int duration) {

        // Set for values of 1000 and up, so that two leading digits are kept instead of one.
        boolean mTure = false;//是否保留两位数
        int offset = 0;//最高非零位的位置

        if (duration >= 1000) mTure = true;
        // Single digits come back unchanged; the digit split and rounding below need at least two
        // digits.
        if (duration < 10) return duration;

        //拆分数字
        for (int i = 0; i < temp.length; i++) {
            // Least significant digit goes to temp[0]; after ten passes the remaining quotient is
            // zero for any int that fits ten digits.
            temp[i] = duration % 10;
            duration = duration / 10;
        }

        //找出最高的非零位
        for (int i = temp.length - 1; i >= 0; i--) {
            if (temp[i] != 0) {
                offset = i;
                break;
            }
        }

        // Keeps the top one or two digits and zeroes the rest: 1234 has offset 3 and gives 1000 +
        // 200 = 1200, while 567 has offset 2 and gives 500.
        if (mTure == true && offset > 0) {
            return temp[offset] * (int) Math.pow(10, offset) + temp[offset - 1] * (int) Math.pow(10,
                    offset - 1);
        } else {
            return temp[offset] * (int) Math.pow(10, offset);
        }

    }

    /***
     * 判断两个日期是否为同一天
     */
    public static boolean isSameDay(long day1, long day2) {
        // Each instant is shifted by the default zone's offset at that instant, then divided by
        // the day length, which gives a local day number. Two instants count as the same day when
        // those numbers match, so the comparison follows local midnight rather than UTC midnight.
        return ((day1 + TimeZone.getDefault().getOffset(day1)) / ONE_DAY ==
                (day2 + TimeZone.getDefault().getOffset(day2)) / ONE_DAY);
    }

    public static String formatTimeStamp(long timeStamp) {
        try {
            Date date = new Date(timeStamp);
            // Formats the date only, in the default time zone and locale; any exception yields an
            // empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 时间转毫秒
     */
    public static long formatTimeStamp(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Reads the text as wall-clock time in the default zone; text that does not parse
            // returns 0.
            return simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * day:hours:minute:second
     * @return formatted string
     */
    public static String formatDurationWithDays(long duration) {
        // Unlike formatDuration, this splits into true days, hours mod 24, minutes and seconds.
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "1:01:01:01".
        long days = (long) (duration / (60 * 60 * 1000 * 24));
        long hours = (long) (duration / (60 * 60 * 1000) % 24);
        long minutes = (long) (duration / (60 * 1000) % 60);
        long seconds = (long) (duration / 1000 % 60);

        StringBuilder sb = new StringBuilder();

        // The day field has no padding and is left out when zero.
        if (days > 0) {
            sb.append(days);
            sb.append(":");
        }

        if (hours < 10) {
            sb.append('0');
        }
        sb.append(hours);

        sb.append(':');

        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);

        sb.append(':');

        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);

        return sb.toString();
    }

    public static String durationFormat(long duration) {
        // Takes the tenths-of-a-second digit, not milliseconds: 3725400 ms gives tenths 4, 1 hour,
        // 2 minutes and 5 seconds, so "1:02:05.4".
        int ms = (int)((duration/100) % 10);
        int totalSeconds = (int)(duration / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        stringBuilder.setLength(0);

        // The hour field is printed unpadded and only when nonzero; 65400 ms gives "01:05.4".
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds,ms).toString();
        } else {
            return mFormatter.format("%02d:%02d.%1d", minutes, seconds,ms).toString();
        }
    }

    public static String getTimeString(long time) {
        // The time argument is an elapsed span in milliseconds, reduced to whole minutes.
        long minuteLong = time / 1000 / 60;
        // Anything up to and including one minute is shown as "1" with the singular minute string.
        if (minuteLong <= 1) {
            return "1" + LanguageUtils.getInstance().getString("gss_res_minute_ago");
        } else if (minuteLong < 60) {
            return minuteLong + LanguageUtils.getInstance().getString("gss_res_minutes_ago");
        } else if (minuteLong < 60 * 2) {
            return minuteLong / 60 + LanguageUtils.getInstance().getString("gss_res_hour_ago");
        } else if (minuteLong < 60 * 24) {
            return minuteLong / 60 + LanguageUtils.getInstance().getString("gss_res_hours_ago");
        } else if (minuteLong < 60 * 24 * 2) {
            return minuteLong / (60 * 24) + LanguageUtils.getInstance().getString("gss_res_day_ago");
        } else if (minuteLong < 60 * 24 * 30) {
            return minuteLong / (60 * 24) + LanguageUtils.getInstance().getString("gss_res_days_ago");
        }
        // Spans of 30 days or more return an empty string.
        return "";
    }

    /**
     * 评论时间转本地时区
     */
    public static long formatCommentTimeStamp(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            // The incoming text is read as UTC wall-clock time to get its epoch instant.
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt = sdf2.parse(date);
            long commentTimeStamp = dt.getTime();
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            // That instant is then written as a wall-clock string in the default zone and parsed
            // back in the same zone. A parse failure returns 0.
            String localTimeString = simpleDateFormat.format(commentTimeStamp);
            Date localDate = simpleDateFormat.parse(localTimeString);
            return localDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

/*
 * Holds static helpers: a first-match string replacement, a timestamp formatter that adds eight
 * hours to GMT fields by hand, and a lookup of the microedition.platform property with a fallback.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 应用程序的工具类
 */
 final public class Util {

    /**
     * Replaces the first occurrence of target in src with replacement.
     *
     * @param src String on which the replacement should be done
     * @param target String that is to be replaced
     * @param replacement String with which the first occurrence of the target
     * should be replaced
     * @return String src with the first occurrence replaced, or src itself if
     * target does not occur
     */
    public static String replaceFirst(String src, String target,
            String replacement) {
        String retValue;
        // replaceFirst("a-b-c", "-", "+") finds index 1 and returns "a+b-c"; an empty target
        // matches at 0, so the replacement is put in front.
        int indFirst = src.indexOf(target, 0);
        if (indFirst != -1) {
            retValue = src.substring(0, indFirst) + replacement
                    + src.substring(indFirst + target.length(), src.length());
        } else {
            retValue = src;
        }
        return retValue;
    }

    /**
     * 获取当前时间（GMT+8），格式为 yyyy-MM-dd-HH-mm-ss。
     *
     * @return 返回当前时间的字符串
     */
    public static String getLocalDateString() {
        // Fields are read in GMT and the eight-hour shift is added below, so the result does not
        // depend on the device's default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;// java.util.Calendar 月份从0开始
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY) + 8;
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Past midnight the hour wraps and the date moves on one day, e.g. 18:00 GMT gives hour
        // 26, which becomes 02 on the next day.
        if (hour >= 24) {
            hour = hour - 24;
            int currMonth = month;
            int currYear = year;
            int maxDate = 28;
            // February has 29 days when the year is divisible by 400, or by 4 but not by 100, and
            // 28 days otherwise.
            if (currMonth == 2) {
                if ((currYear % 4) == 0) {
                    if ((currYear % 100) == 0) {
                        if ((currYear % 400) == 0) {
                            maxDate = 29;
                        } else {
                            maxDate = 28;
                        }
                    } else {
                        maxDate = 29;
                    }
                } else {
                    maxDate = 28;
                }
            } else if (currMonth == 1 || currMonth == 3 || currMonth == 5 || currMonth == 7 || currMonth == 8 || currMonth == 10 || currMonth == 12) {
                maxDate = 31;
            } else {
                maxDate = 30;
            }
            // On the last day of the month the date becomes 1 and the month moves on, with
            // December rolling to January of the next year.
            if (date >= maxDate) {
                date = 1;
                if (month >= 12) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
            } else {
                date = date + 1;
            }
        }
        // Fields below 10 get a leading zero, e.g. month 3 and hour 7 print as 03 and 07.
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        sb.append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        if (date < 10) {
            sb.append("0");
        }
        sb.append(date);
        sb.append("-");
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append("-");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append("-");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);

        return sb.toString();
    }

    /**
     * 获取平台信息
     *
     * @return 如无法获取则返回j2me
     */
    public static String getPlatform() {
        String platform = System.getProperty("microedition.platform");
        // A missing, empty or "j2me" property all give "j2me", so callers never receive null.
        if (platform == null || (platform != null && (platform.equals("") || platform.equals("j2me")))) {
            platform = "j2me";
        }
        return platform;
    }
}

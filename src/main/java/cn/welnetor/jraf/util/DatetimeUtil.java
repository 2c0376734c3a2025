/*
 * Date and time helpers built on SimpleDateFormat and Calendar in the JVM default time zone and
 * locale. truncate is the core for day, month and "days ago" comparisons, and addDate, isSameDay
 * and compareDate rely on it resetting the time to midnight. String-based day helpers take
 * "yyyy-MM-dd" text and return "" when it cannot be parsed, while parseDate signals failure with
 * -1, which the relative formatters check before formatting. A new formatter is created on every
 * call because SimpleDateFormat instances are not thread-safe.
 */
package cn.welnetor.jraf.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具类
 *
 */
public final class DatetimeUtil {

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * yyyy-MM-dd
     */
    public static final String FORMAT_DATE     = "yyyy-MM-dd";

    /**
     * MM-dd
     */
    public static final String FORMAT_DATE_SHORT = "MM-dd";

    /**
     * HH:mm:ss
     */
    public static final String FORMAT_TIME     = "HH:mm:ss";

    /**
     * HH:mm
     */
    public static final String FORMAT_TIME_SHORT = "HH:mm";

    /**
     * 获取当前系统时间
     *
     * @return 当前系统时间
     */
    public static Timestamp getNow() {
        // Millisecond precision from the system clock.
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * 根据格式化格式 获取当前系统时间
     *
     * @param $format 使用给定的格式化字符串格式化当前系统时间
     * @return 格式化时间
     */
    public static String getNow(String $format) {
        // Null or empty patterns fall back to the full date-time pattern.
        if (null == $format || "".equals($format)) {
            $format = FORMAT_DATETIME;
        }

        SimpleDateFormat $sdf = new SimpleDateFormat($format);
        String $nowTime = $sdf.format(new Date());
        return $nowTime;
    }

    /**
     * 系统当前日期 yyyy-MM-dd
     * @return 当前系统日期
     */
    public static String getCurrentDate() {
        return DatetimeUtil.getNow(DatetimeUtil.FORMAT_DATE);
    }

    /**
     * 系统当前时间 HH:mm:ss
     * @return 当前系统时间
     */
    public static String getCurrentTime() {
        return DatetimeUtil.getNow(DatetimeUtil.FORMAT_TIME);
    }

    /**
     * 获取某年某月的天数
     *
     * @param $year int 年
     * @param $month int 月
     * @return 此月天数
     */
    public static int getDaysOfMonth(int $year, int $month) {

        Calendar $ca = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one; the day is pinned to 1 so the month
        // never overflows, e.g. month 2 in a leap year reports 29.
        $ca.set($year, $month - 1, 1);

        return $ca.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获得一个日期的前一天days 输入yyyy-MM-dd
     *
     * @param $day 当前日期
     * @return 前一天
     */
    public static String getPreDay(String $day) {
        // 格式化对象
        SimpleDateFormat $sdf = new SimpleDateFormat(FORMAT_DATE);

        try {
            Calendar $cd = Calendar.getInstance();
            // A null or unparsable input throws here, and the catch below turns it into "".
            $cd.setTime($sdf.parse($day));
            // The lenient Calendar rolls day 0 back, so the 1st of a month yields the last day of
            // the previous month.
            $cd.set(Calendar.DATE, $cd.get(Calendar.DATE) - 1); // 把日期往前减少一天，若想把日期向后推一天则将负数改为正数
            $day = $sdf.format($cd.getTime());

        } catch (Exception $e) {
            $day = "";
        }

        return $day;
    }

    /**
     * 获得一个日期的后一天 输入yyyy-MM-dd
     *
     * @param $day 当前日期
     * @return 后一天
     */
    public static String getNextDay(String $day) {
        // 格式化对象
        SimpleDateFormat $sdf = new SimpleDateFormat(FORMAT_DATE);

        try {
            Calendar $cd = Calendar.getInstance();
            $cd.setTime($sdf.parse($day));
            // Day overflow rolls forward, e.g. the 31st of a 31-day month becomes the 1st of the
            // next month.
            $cd.set(Calendar.DATE, $cd.get(Calendar.DATE) + 1); // 把日期往后推一天
            $day = $sdf.format($cd.getTime());

        } catch (Exception $e) {
            $day = "";
        }

        return $day;
    }

    /**
     * 日期相加，先截取到当天零点再加减天数
     * <usage>long dateMillis = sdf.parse("2012-01-01 12:13:14").getTime();</usage>
     * @param $dt 正式日期
     * @param $amount 加减的时间天数
     * @return 相加后的日期
     */
    public static long addDate(long $dt, int $amount) {
        // Truncating to midnight first means the result is always 00:00 of the target day,
        // whatever time $dt carried.
        Date $date = truncate($dt, Calendar.HOUR_OF_DAY);

        Calendar $cal = Calendar.getInstance();
        $cal.setTime($date);
        // Out-of-range days roll over leniently, e.g. -1 from the 1st lands on the last day of the
        // previous month.
        $cal.set(Calendar.DAY_OF_MONTH, $cal.get(Calendar.DAY_OF_MONTH) + $amount);
        return $cal.getTimeInMillis();
    }

    /**
     * 测试日期相加
     *
     * @param $args 测试类型
     */
    public static void main(String[] $args) {
        // A null pattern makes parseDate use the full date-time pattern.
        String $sdf = null;
        String $dt = "2014-08-08 09:00:01";

        // 当前时间毫秒
        long $curTime = System.currentTimeMillis();

        // 日期格式化后的毫秒数
        long $parseDate = DatetimeUtil.parseDate($dt, $sdf);
        // -1 is the parse-failure value from parseDate.
        if (-1 == $parseDate) {
            System.out.println("");
            return;
        }

        // Default for dates outside the current year and more than two days back.
        String $dtFormat = "yyyy-MM-dd";
        //判断是否为当天日期
        if (DatetimeUtil.isSameDay($parseDate, $curTime)) {
            // Day matches are checked newest first, so today wins before yesterday and the day
            // before.
            $dtFormat = "今天 HH:mm";
        //判断是否是昨天
        } else if (DatetimeUtil.isSameDay($parseDate, DatetimeUtil.addDate($curTime, -1))) {
            $dtFormat = "昨天 HH:mm";
        //判断是否是前天
        } else if (DatetimeUtil.isSameDay($parseDate, DatetimeUtil.addDate($curTime, -2))) {
            $dtFormat = "前天 HH:mm";
        } else {
            // 判断同一年
            if (DatetimeUtil.isSameYear($parseDate, $curTime)) {
                // Same year but older than two days drops the year.
                $dtFormat = "MM-dd";
            }

        }

        // Prints the chosen label, mirroring formatDateShort.
        System.out.println(DatetimeUtil.formatDate($parseDate, $dtFormat));

    }

    /**
     * 获取当前月份的最早天
     *
     * @param $day 月份
     * @return 当前月份的最早天
     */
    public static String getEarlyOfMonth(String $day) {
        // 格式化对象
        SimpleDateFormat $sdf = new SimpleDateFormat(FORMAT_DATE);

        try {
            Calendar cd = Calendar.getInstance();
            // Unparsable or null input is caught and returns "".
            cd.setTime($sdf.parse($day));

            // 设置月份日期为本月第一天
            cd.set(Calendar.DATE, 1);

            // Only the day changes, so year and month of the input are kept.
            $day = $sdf.format(cd.getTime());

        } catch (Exception $e) {
            $day = "";
        }

        return $day;
    }

    /**
     * 获取当前月份的最后天
     *
     * @param $day 月份
     * @return 当前月份的最后天
     */
    public static String getEndOfMonth(String $day) {
        // 格式化对象
        SimpleDateFormat $sdf = new SimpleDateFormat(FORMAT_DATE);

        try {
            Calendar $cd = Calendar.getInstance();
            $cd.setTime($sdf.parse($day));

            // 设置月份日期为下个月第一天
            // 先把月份调整到下个月份
            $cd.set(Calendar.MONTH, $cd.get(Calendar.MONTH) + 1);
            // Day 0 of the following month resolves to the last day of the input's month, e.g. day
            // 0 of March gives the last day of February.
            $cd.set(Calendar.DATE, 0); // 日期采用0，表示上一个月的最后一天

            $day = $sdf.format($cd.getTime());
        } catch (Exception $e) {
            $day = "";
        }

        return $day;
    }

    /**
     * 解析指定格式的时间
     *
     * <usage>long dateMillis = DatetimeUtil.parseDate(
     * "2012-01-01 12:13:14", DatetimeUtil.FORMAT_DATETIME);</usage>
     *
     * @param $dt 正式日期
     * @param $format 以什么形式正式化时间
     * @return 以毫秒为单位的时间
     */
    public static long parseDate(String $dt, String $format) {
        // Null or empty patterns use the full date-time pattern.
        if (null == $format || "".equals($format)) {
            $format = FORMAT_DATETIME;
        }

        SimpleDateFormat $sdf = new SimpleDateFormat($format);
        // -1 is the failure sentinel checked by the formatters below.
        long $dateMillis = -1;
        try {
            // parse reads from the start of the text and may ignore trailing characters after a
            // match.
            $dateMillis = $sdf.parse($dt).getTime();
        } catch (Exception $e) {
            $dateMillis = -1;
        }
        return $dateMillis;
    }

    /**
     * 格式化时间
     *
     * @param $dt long 时间戳毫秒数
     * @param $format 格式化
     * @return 指定格式的时间
     */
    public static String formatDate(long $dt, String $format) {
        if (null == $format || "".equals($format)) {
            $format = FORMAT_DATETIME;
        }

        SimpleDateFormat $sdf = new SimpleDateFormat($format);
        // Formats in the JVM default time zone.
        return $sdf.format(new Date($dt));
    }

    /**
     * 获取时间某个属性的值(如：月，日，小时，分钟)
     *
     * @param $dt long
     * @param $fieldId int 属性id
     * @return int 属性值
     */
    public static int getFieldValue(long $dt, int $fieldId) {
        // 声明Calendar对象
        Calendar $cal = Calendar.getInstance();

        // 使用传入的日期初始化calendar对象
        $cal.setTimeInMillis($dt);

        // $fieldId is a Calendar field constant; note MONTH is zero-based, so January returns 0.
        return $cal.get($fieldId);
    }

    /**
     * 根据日期格式化星期
     *
     * @param $date long
     * @return 星期的中文形式 周一~周日
     */
    public static String formatWeekOfCn(long $date) {
        // 声明Calendar对象
        Calendar $cal = Calendar.getInstance();

        // 使用传入的日期初始化calendar对象
        $cal.setTimeInMillis($date);

        String $week = "";

        // Every DAY_OF_WEEK value has a case, so the default branch leaves "" only for values
        // Calendar does not produce.
        switch ($cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            $week = "周一";
            break;
        case Calendar.TUESDAY:
            $week = "周二";
            break;
        case Calendar.WEDNESDAY:
            $week = "周三";
            break;
        case Calendar.THURSDAY:
            $week = "周四";
            break;
        case Calendar.FRIDAY:
            $week = "周五";
            break;
        case Calendar.SATURDAY:
            $week = "周六";
            break;
        case Calendar.SUNDAY:
            $week = "周日";
            break;
        default:
            break;
        }

        return $week;
    }

    /**
     * 将日期截取到某个精度，从给定字段起将其及更小的字段重置
     *
     * @param $dt 原日期
     * @param $fieldId 开始重置的字段
     * @return 截取之后的日期
     */
    public static Date truncate(long $dt, int $fieldId) {
        Calendar $cal = Calendar.getInstance();
        $cal.setTimeInMillis($dt);
        // just using fall-through:
        switch ($fieldId) {
        // Cases fall through deliberately: each resets its field and all finer ones, so MONTH
        // gives the start of the year, DATE the start of the month, and HOUR_OF_DAY midnight.
        case Calendar.MONTH:
            $cal.set(Calendar.MONTH, Calendar.JANUARY);
        case Calendar.DATE:
            $cal.set(Calendar.DAY_OF_MONTH, 1);
        case Calendar.HOUR_OF_DAY:
            $cal.set(Calendar.HOUR_OF_DAY, 0);
        case Calendar.MINUTE:
            $cal.set(Calendar.MINUTE, 0);
        case Calendar.SECOND:
            $cal.set(Calendar.SECOND, 0);
        case Calendar.MILLISECOND:
            $cal.set(Calendar.MILLISECOND, 0);
            break;
         // Unlisted fields such as YEAR return the time unchanged.
         default:
            //ignore
            break;
        }

        return $cal.getTime();
    }

    /**
     * 将日期截取到天
     *
     * @param $dt 原日期
     * @return 日期到天精度的天
     */
    public static Date getDate(long $dt) {
        // Truncating from the hour gives midnight of the same day.
        return DatetimeUtil.truncate($dt, Calendar.HOUR_OF_DAY);
    }

    /**
     * 比较两个日期
     * @param $date1 日期1
     * @param $date2 日期2
     * @return 小于返回负数，相等返回0，大于返回正数
     */
    public static int compareDate(long $date1, long $date2) {
        // Compares whole calendar days, so two times on the same day return 0.
        return DatetimeUtil.truncate($date1, Calendar.HOUR_OF_DAY).compareTo(
                DatetimeUtil.truncate($date2, Calendar.HOUR_OF_DAY));
    }

    /**
     * 判断是否是同一天
     *
     * @param $date1 时间1
     * @param $date2 时间2
     * @return true 是 false 否
     */
    public static boolean isSameDay(long $date1, long $date2) {
        // Equal midnights mean the same calendar day, e.g. 00:01 and 23:59 of one day match.
        return DatetimeUtil.truncate($date1, Calendar.HOUR_OF_DAY).compareTo(
                DatetimeUtil.truncate($date2, Calendar.HOUR_OF_DAY)) == 0;
    }

    /**
     * 判断是否是同一月
     *
     * @param $date1 时间1
     * @param $date2 时间2
     * @return true 是 false 否
     */
    public static boolean isSameMonth(long $date1, long $date2) {
        // Truncating from DATE yields the 1st at midnight, so equality means the same year and
        // month.
        return DatetimeUtil.truncate($date1, Calendar.DATE).compareTo(
                DatetimeUtil.truncate($date2, Calendar.DATE)) == 0;
    }

    /**
     * 判断是否是同一年
     *
     * @param $date1 时间1
     * @param $date2 时间2
     * @return true 是 false 否
     */
    public static boolean isSameYear(long $date1, long $date2) {
        // Compares only the YEAR field values.
        return DatetimeUtil.getFieldValue($date1, Calendar.YEAR)
              == DatetimeUtil.getFieldValue($date2, Calendar.YEAR);
    }

    /**
     * 纵向时间显示（类似微信循环帖子）
     * @param $dt 日期时间
     * @param $format 日期格式
     * @return 纵向时间显示
     */
    public static String formatDatePrex(String $dt, String $format) {
        // Unparsable text returns "" instead of formatting the -1 sentinel.
        long $dateMillis = DatetimeUtil.parseDate($dt, $format);
        if (-1 == $dateMillis) {
            return "";
        }

        return DatetimeUtil.formatDatePrex($dateMillis);
    }

    /**
     * 纵向时间显示（类似微信循环帖子）
     * @param $dt 日期时间
     * @return 纵向时间显示
     */
    public static String formatDatePrex(long $dt) {
        // 当前时间毫秒
        long $curTime = System.currentTimeMillis();

        // 日期格式化后的毫秒数
        long $parseDate = $dt;
        // Lets callers pass the -1 parse-failure value straight through.
        if (-1 == $parseDate) {
            return "";
        }

        // 时间大于当前时间
        if ($parseDate > $curTime) {
            // Future times show the full date rather than a relative label.
            return DatetimeUtil.formatDate($parseDate, DatetimeUtil.FORMAT_DATE);
        }

        // 分
        long $minute = ($curTime - $parseDate) / (1000 * 60);
        // Integer division drops seconds, so any gap under 60 000 ms shows "刚刚".
        if (0 == $minute) {
            return "刚刚";
        }

        // e.g. a 45-minute gap gives "45分钟前".
        if (60 > $minute) {
            return $minute + "分钟前";
        }

        // 小时
        long $hour = $minute / 60;
        // Hours come from the truncated minutes, e.g. 125 minutes gives 2 hours.
        if (24 > $hour) {
            return $hour + "小时前";
        }

        // 天
        long $day = $hour / 24;
        // Only 1 to 5 days get a relative label; 144 hours or more give 6 days and fall through to
        // a date.
        if (6 > $day) {
            return $day + "天前";
        }

        // 判断同一年
        if (DatetimeUtil.isSameYear($parseDate, $curTime)) {
            // Within the current year the year is omitted.
            return DatetimeUtil.formatDate($parseDate, DatetimeUtil.FORMAT_DATE_SHORT);
        } else {
            return DatetimeUtil.formatDate($parseDate, DatetimeUtil.FORMAT_DATE);
        }
    }

    /**
     * 短时间显示
     * <usage>DatetimeUtil.formatDateShort("2014-08-08 09:00:01", null);</usage>
     * @param $dt 日期时间字符串
     * @param $format 日期格式，默认 "yyyy-MM-dd HH:mm:ss"
     * @return 短时间显示
     */
    public static String formatDateShort(String $dt, String $format) {
        // 当前时间毫秒
        long $curTime = System.currentTimeMillis();

        // 日期格式化后的毫秒数
        long $parseDate = DatetimeUtil.parseDate($dt, $format);
        // -1 marks a parse failure from parseDate.
        if (-1 == $parseDate) {
            return "";
        }

        // Default full date, kept only when the time falls in another year.
        String $dtFormat = FORMAT_DATE;
        //判断是否为当天日期
        if (DatetimeUtil.isSameDay($parseDate, $curTime)) {
            // Non-ASCII characters are not pattern letters in SimpleDateFormat, so the Chinese
            // prefix is copied literally and only HH:mm is formatted.
            $dtFormat = "今天 " + FORMAT_TIME_SHORT;
        //判断是否是昨天
        } else if (DatetimeUtil.isSameDay($parseDate, DatetimeUtil.addDate($curTime, -1))) {
            // addDate returns the previous midnight, and isSameDay compares calendar days, so any
            // time yesterday matches.
            $dtFormat = "昨天 " + FORMAT_TIME_SHORT;
        //判断是否是前天
        } else if (DatetimeUtil.isSameDay($parseDate, DatetimeUtil.addDate($curTime, -2))) {
            $dtFormat = "前天 " + FORMAT_TIME_SHORT;
        } else {
            // 判断同一年
            if (DatetimeUtil.isSameYear($parseDate, $curTime)) {
                // Same year but older than two days keeps only month and day.
                $dtFormat = FORMAT_DATE_SHORT;
            }

        }

        // Formats the parsed instant with the pattern chosen above.
        return DatetimeUtil.formatDate($parseDate, $dtFormat);
    }
}

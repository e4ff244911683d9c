/*
 * Formats and parses date strings, mostly turning a "yyyy-MM-dd HH:mm:ss" timestamp into Chinese
 * relative text such as minutes, hours or days ago. describeElapsedShort and describeElapsed
 * compute the gap from a given current time. The formatRelative methods call them with now() and
 * decide when to show the plain date instead. The shared format constants also serve formatMillis
 * and parseDateToMillis, and the formatSeconds methods render a count of seconds as hours, minutes
 * and seconds.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {
	/**
	 * Every string given to describeElapsed and describeElapsedShort must match this pattern; if
	 * it does not, parsing fails and they return an empty result.
	 */
	final static public SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    final static public SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * 将网络时间转换为中文简写(如: 1天前)
     *
     * @param dateStr
     */
    public static String formatRelativeShort(String dateStr) {
        if (dateStr == null) {
            return "";
        }
        String timeShort = describeElapsedShort(now(), dateStr);

        // 十天及以上，则返回具体日期
        if (timeShort.contains("天")) {

            // Strips the trailing 天 to get the day count. For example, "12天" gives 12, which is 10
            // or more, so the date part of dateStr is shown instead.
            int day = Integer.parseInt(timeShort.substring(0,
                    timeShort.length() - 1));

            if (day < 10) {
                return day + "天前";

            } else {
                return dateStr.split(" ")[0];
            }
        } else {
            // describeElapsedShort returns "999" when dateStr lies less than a minute after the
            // current time, and that is shown as 刚刚.
            return timeShort.equals("999") ? "刚刚" : timeShort + "前";
        }
    }
    /**
     * 将网络时间转换为中文简写(如: 1天前)
     *
     * @param dateStr
     */
    public static String formatRelativeDay(String dateStr) {
        if (dateStr == null) {
            return "";
        }
        String timeShort = describeElapsedShort(now(), dateStr);

        // 超过一天，则返回具体日期
        if (timeShort.contains("天")) {

            // Only exactly one day keeps the relative text. "2天" and more show the part of dateStr
            // before the first space.
            if (timeShort.equals("1天")) {
                return "1天前";
            } else {
                return dateStr.split(" ")[0];
            }
        } else {
            return timeShort.equals("999") ? "刚刚" : timeShort + "前";
        }
    }

    /**
	 * Describe elapsed time of input iso dateStr.
	 */
	public static String formatIsoRelative(String dateStr) {
		if (StringUtils.isEmpty(dateStr))
			return "";
		// Turns the ISO form yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss. DateFormat.parse reads
		// only from the start, so a trailing zone suffix is ignored. Input without a T throws
		// ArrayIndexOutOfBoundsException.
		return describeElapsed(DateUtils.now(), dateStr.split("T")[0] + " "
				+ dateStr.split("T")[1]);
	}

	public static String formatRelativeDateTime(String dateStr) {
		if (StringUtils.isEmpty(dateStr))
			return "";
		// Rebuilds the first two space-separated parts and drops anything after a second space. A
		// string with no space throws ArrayIndexOutOfBoundsException.
		return describeElapsed(DateUtils.now(), dateStr.split(" ")[0] + " "
				+ dateStr.split(" ")[1]);
	}

	/**
	 * Describe elapsed time of input dateStr.
	 * 
	 * @param currentTime
	 * @param dateStr
	 */
	public static String describeElapsedShort(long currentTime, String dateStr) {
		long delta = 0;
		try {
	        Date currentDate = new Date(currentTime);
	        Date pastDate = DateUtils.DATE_TIME_FORMAT.parse(dateStr);
	        delta = (currentDate.getTime() - pastDate.getTime()) / 1000;
	        
	        // Each smaller unit takes the remainder left by the larger one, and only the largest
	        // non-zero unit is returned. For example, 90061 seconds gives 1 day with 3661 left
	        // over, so the result is "1天".
	        long day = delta / (60 * 60 * 24);
	        delta %= (60 * 60 * 24);
	        long hour = delta / 3600;
	        delta %= 3600;
	        long min = delta / 60;
	        long sec = delta % 60;
	        
	        if (day != 0)
	            return day + "天";
	        else if (hour != 0)
	            return hour + "小时";
	        else if (min != 0)
	            return min + "分钟";
	        else if (sec != 0) {
	        	// Reached only when delta is between -59 and -1, which means dateStr is less than
	        	// a minute ahead of currentTime.
	        	if(sec < 0){
	        		return "999";
	        	}
	            return  sec + "秒";
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Reached when the gap is exactly zero or when dateStr does not parse.
		return "";
	}
	public static String describeElapsed(long currentTime, String dateStr) {
		long delta = 0;
		try {
	        Date currentDate = new Date(currentTime);
	        Date pastDate = DateUtils.DATE_TIME_FORMAT.parse(dateStr);
	        delta = (currentDate.getTime() - pastDate.getTime()) / 1000;
	        
	        // Unlike describeElapsedShort, each unit divides the whole gap, with a month counted
	        // as 30 days and a year as 360 days. A 40-day gap gives month 1, so the result is
	        // "1个月前".
	        long year = delta / (60 * 60 * 24 * 30 * 12);
	        long month = delta / (60 * 60 * 24 * 30);
	        long day = delta / (60 * 60 * 24);
	        long hour = delta / 3600;
	        long min = delta / 60;
	        long sec = delta;
	        
	        if (year != 0)
	            return year + "年前";
	        else if (month != 0)
	            return month + "个月前";
	        else if (day != 0)
	            return day + "天前";
	        else if (hour != 0)
	            return hour + "小时前";
	        else if (min != 0)
	            return min + "分钟前";
	        else if (sec != 0) {
	        	// Here sec is the whole gap, so this covers a dateStr less than a minute in the
	        	// future.
	        	if(sec < 0){
	        		return "刚刚";
	        	}
	            return  sec + "秒前";
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String nowString() {
		return formatMillis(now());
	}

	public static String nowFormatted(SimpleDateFormat format) {
		return formatMillis(now(), format);
	}
	/**
	 * Reads only the yyyy-MM-dd part, as midnight in the default time zone. A parse failure
	 * returns 0.
	 */
	public static long parseDateToMillis(String date){
		try {
			return DATE_FORMAT.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static String formatMillis(long millis) {
		return formatMillis(millis, DATE_TIME_FORMAT);
	}

	public static String formatMillis(long millis, SimpleDateFormat format) {
		return format.format(new Date(millis));
	}

	public static String weekdayOf(String dateStr) {
		SimpleDateFormat formatKey = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj = null;
		try {
			dateObj = formatKey.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(dateObj);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 indexes 日一二三四五六.
		// Monday is 2, which gives 一.
		int week = c.get(Calendar.DAY_OF_WEEK);
		return "星期" + "日一二三四五六".substring(week - 1, week);
	}
	/**
	 * 返回 xx小时xx分xx秒 格式的时间, 参数无效时返回 00:00
	 * 
	 * @param second
	 */
	public static String formatSecondsHms(Integer second){
		if(second == null || second < 0){
			return "00:00";
		}
		// Example: 3725 seconds gives hour 1, minute 2 and sec 5, so the result is "01小时02分05秒".
		// Under an hour the hour part is left out, so 65 gives "01分05秒".
		long hour = second.intValue() / 3600;
		long minute =  (second.intValue() % 3600) / 60;
		long sec = second.intValue() % 60;
		
		String time = "";
		//超过0小时
		if(hour > 0){
			time += (hour < 10 ? "0" + hour : hour + "") + "小时";
		}
		
		//加上分钟
		time += (minute < 10 ? "0" + minute : minute + "") + "分";
		//加上秒
		time += (sec < 10 ? "0" + sec : sec + "") + "秒";
		return time;
	}
	/**
	 * 返回 xx小时xx分 格式的时间, 参数无效时返回 00:00
	 * @param second
	 */
	public static String formatSecondsHm(Integer second){
		if(second == null || second < 0){
			return "00:00";
		}
		// Example: 3725 gives "01小时02分", with no seconds part. Anything under 60 seconds gives
		// "00分".
		long hour = second.intValue() / 3600;
		long minute =  (second.intValue() % 3600) / 60;
		long sec = second.intValue() % 60;
		
		String time = "";
		//超过0小时
		if(hour > 0){
			time += (hour < 10 ? "0" + hour : hour + "") + "小时";
		}
		
		//加上分钟
		time += (minute < 10 ? "0" + minute : minute + "") + "分";
		return time;
	}
}

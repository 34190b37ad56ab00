/*
 * Turns a past date into a relative-time label. It picks the first bucket the elapsed time fits:
 * seconds, minutes, hours, yesterday, days, months, or years. Each count shown is at least 1.
 */
package cn.garromex.www0315cn.util;

import java.util.Date;

public class TimeAgoFormatter {

	public static String format(Date target) {
		String result;
		Date now = new Date();
		// A future date gives a negative delta, which lands in the seconds branch and shows 1.
		long msDelta = now.getTime() - target.getTime();
		if (msDelta < 1 * 60 * 1000) {
			long seconds = toSeconds(msDelta);
			result = (seconds <= 0 ? 1 : seconds) + "秒前";
		} else if (msDelta < 45 * 60 * 1000) {
			long minutes = toMinutes(msDelta);
			result = (minutes <= 0 ? 1 : minutes) + "分钟前";
		} else if (msDelta < 24 * 60 * 60 * 1000) {
			long hours = toHours(msDelta);
			result = (hours <= 0 ? 1 : hours) + "小时前";
		} else if (msDelta < 2 * 24 * 60 * 60 * 1000) {
			result = "昨天";
		} else if (msDelta < 30L * 24 * 60 * 60 * 1000) {
			long days = toDays(msDelta);
			result = (days <= 0 ? 1 : days) + "天前";
		} else if (msDelta < 12L * 28 * 24 * 60 * 60 * 1000) {
			long months = toMonths(msDelta);
			result = (months <= 0 ? 1 : months) + "月前";
		} else {
			long years = toYears(msDelta);
			result = (years <= 0 ? 1 : years) + "年前";
		}
		return result;
	}

	private static long toSeconds(long ms) {
		return ms / 1000;
	}

	private static long toMinutes(long ms) {
		return toSeconds(ms) / 60;
	}

	private static long toHours(long ms) {
		return toMinutes(ms) / 60;
	}

	private static long toDays(long ms) {
		return toHours(ms) / 24;
	}

	private static long toMonths(long ms) {
		return toDays(ms) / 30;
	}

	private static long toYears(long ms) {
		return toMonths(ms) / 12;
	}

}

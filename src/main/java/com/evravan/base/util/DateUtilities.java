package com.evravan.base.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Time helpers: all times are UTC epoch milliseconds, shown in the user's time zone.
 */
public class DateUtilities {

	public static long getCurrentTimeAsUTC() {
		return System.currentTimeMillis();
	}

	public static String getTimeAsUserTimeZone(long epochMillis, String timeZoneId, String pattern) {
		ZoneId zone = timeZoneId == null || timeZoneId.isEmpty() ? ZoneId.of("UTC") : ZoneId.of(timeZoneId);
		return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(epochMillis).atZone(zone));
	}
}

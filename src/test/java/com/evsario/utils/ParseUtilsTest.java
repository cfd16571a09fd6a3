/*
 * Checks the date helpers of ParseUtils against java.time: DateFromYMD is compared with midnight
 * UTC, and parseDate with the system's default zone.
 */
package com.evsario.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

public class ParseUtilsTest {

	/**
	 * Epoch milliseconds of a local date-time in the given zone, in the same unit as Date.getTime.
	 */
	private static long millis(LocalDateTime time, ZoneId zone) {
		return time.atZone(zone).toInstant().toEpochMilli();
	}

	@Test
	public void dateFromYearMonthDayCountsWholeMonthsAndLeapDays() {
		// The first case falls just after a leap day and the second on the last day of a year, so
		// both month and leap-day counting are exercised.
		assertEquals(millis(LocalDate.of(2024, 3, 1).atStartOfDay(), ZoneOffset.UTC), ParseUtils.DateFromYMD(2024, 3, 1).getTime());
		assertEquals(millis(LocalDate.of(2026, 12, 31).atStartOfDay(), ZoneOffset.UTC), ParseUtils.DateFromYMD(2026, 12, 31).getTime());
	}

	@Test
	public void parsedDatesCarryNoTimeButTheirOwn() {
		ZoneId zone = ZoneId.systemDefault();

		// A date alone parses to local midnight, and a date with a time keeps that time to the
		// second.
		assertEquals(millis(LocalDate.of(2024, 3, 1).atStartOfDay(), zone), ParseUtils.parseDate("2024-03-01").getTime());
		assertEquals(millis(LocalDateTime.of(2024, 3, 1, 10, 11, 12), zone), ParseUtils.parseDate("2024-03-01 10:11:12").getTime());
	}
}

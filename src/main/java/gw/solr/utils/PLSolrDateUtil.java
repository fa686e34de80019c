/*
 * Builds Solr range query strings from dates, either as full UTC timestamps for trie date fields
 * or as plain yyyy-MM-dd text for string fields. It also turns a relative day-count choice into a
 * date range ending now. A process-wide flag, on by default, picks which format formatDateRange
 * emits; the explicit ForTrieDateIndex and ForStringIndex methods ignore it. Open ends are written
 * as *.
 */
package gw.solr.utils;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.util.Range;
import gw.api.util.UltraFastDateFormat;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.ir.Internal;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import manifold.internal.runtime.Bootstrap;

import typekey.DateRangeChoiceType;

public class PLSolrDateUtil implements IGosuClassObject {
	static {
		Bootstrap.init();
	}

     public static final String SOLR_BASIC_DATE_FORMAT = "yyyy-MM-dd";
     public static final String TRIE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
     /**
      * Both formatters render in UTC with the US locale, so the text does not depend on the
      * server's default zone or locale.
      */
     public static final TimeZone CANONICAL_TZ = TimeZone.getTimeZone("UTC");
     public static final Locale CANONICAL_LOCALE = Locale.US;
	public static final UltraFastDateFormat TRIE_DATE_FORMATTER =
		UltraFastDateFormat.getInstance(TRIE_DATE_FORMAT, CANONICAL_TZ, CANONICAL_LOCALE);

     public static final UltraFastDateFormat SIMPLE_DATE_FORMATTER =
		UltraFastDateFormat.getInstance(SOLR_BASIC_DATE_FORMAT, CANONICAL_TZ, CANONICAL_LOCALE);

	/**
	 * Each thread gets its own Calendar, which formatTrieDateRangeImpl resets and reuses on every
	 * call instead of allocating a new one.
	 */
	final static CalendarThreadLocal SPARE_CALENDAR = new CalendarThreadLocal();

	public static void enableSolrTrieDateSupport(boolean trieDateSupport) {
		// The flag is static and shared by all callers, so it switches the format for every later
		// formatDateRange call.
		_enableTrieDates = trieDateSupport;
	}

	public static String formatDateRange(Range<Date> range) {
		// A null range yields an empty string rather than an unbounded range.
		String dateRangeStr = "";
		if (range != null) {
			if (_enableTrieDates) {
				dateRangeStr = formatTrieDateRangeImpl((range == null ? null : range.getStart()), (range == null ? null : range.getEnd()));
			}
			else {
				dateRangeStr = formatStrDateRangeImpl((range == null ? null : range.getStart()), (range == null ? null : range.getEnd()));
			}
		}
		return dateRangeStr;
	}

	/**
	 * Format for use with Solr/Lucene TrieDateField
	 */
	public static String formatDateRangeForTrieDateIndex(Date beginDate, Date endDate) {
		return formatTrieDateRangeImpl(beginDate, endDate);
	}

	/**
	 * Format for use with Solr/Lucene String field
	 */
	public static String formatDateRangeForStringIndex(Date beginDate, Date endDate) {
		return formatStrDateRangeImpl(beginDate, endDate);
	}

	@Internal
	static String formatTrieDateRangeImpl(Date beginDate, Date endDate) {
		StringBuilder sb = new StringBuilder(64);
		Calendar cal = SPARE_CALENDAR.get();
		sb.append("[");
		if (beginDate != null) {
			cal.setTime(beginDate);
			// The start is moved to midnight, and the end below to 23:59:59.999, in the calendar's
			// default time zone, so the range covers both whole days; both ends are then printed
			// in UTC. For example, two null dates give [* TO *].
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			sb.append(TRIE_DATE_FORMATTER.format((cal == null ? null : cal.getTime())));
		} else {
			sb.append("*"); // no start date supplied
		}
		sb.append(" TO ");
		if (endDate != null) {
			cal.setTime(endDate);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			sb.append(TRIE_DATE_FORMATTER.format((cal == null ? null : cal.getTime())));
		} else {
			sb.append("*"); // no end date supplied
		}
		sb.append("]");

		return sb.toString();
	}

	@Internal
	static String formatStrDateRangeImpl(Date beginDate, Date endDate) {
		StringBuilder sb = new StringBuilder(32);
		// Only equal non-null instants print as a single bare date. equals compares milliseconds,
		// so two different times on the same day still give a bracketed range whose two ends may
		// print the same date.
		if (beginDate != null && beginDate.equals(endDate)) {
			sb.append(SIMPLE_DATE_FORMATTER.format(beginDate));
		} else {
			sb.append("[");
			if (beginDate != null) {
				sb.append(SIMPLE_DATE_FORMATTER.format(beginDate));
			} else {
				sb.append("*"); // no start date supplied
			}
			sb.append(" TO ");
			if (endDate != null) {
				sb.append(SIMPLE_DATE_FORMATTER.format(endDate));
			} else {
				sb.append("*"); // no end date supplied
			}
			sb.append("]");
		}
		return sb.toString();
	}

	public static Range<Date> makeDateRangeFromDateRangeSelection(DateRangeChoiceType choice) {
		SystemClock systemClock = PLDependencies.getSystemClock();

		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime((systemClock == null ? null : systemClock.getDateTime()));   // start from systemClock's perception of "now"

		boolean isMinus = false;
		String codeValue = (choice == null ? (String) null : choice.getCode());
		// A leading n marks a count of days back: a code such as n7 gives -7, which moves the
		// start seven days before now.
		if (codeValue.startsWith("n")) {
			isMinus = true;
			codeValue = codeValue.substring(1);
		}
		int numDays = Integer.parseInt(codeValue);
		if (isMinus) {
			numDays = numDays * -1;
		}
		if (numDays != 0) {
			cal.add(java.util.Calendar.DAY_OF_YEAR, numDays);
		}
		// The end is read from the clock again rather than taken from the start calendar, so the
		// range ends at the clock's current time.
		return Range.closed((cal == null ? null : cal.getTime()), (systemClock == null ? null : systemClock.getDateTime()));

	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

	public static class CalendarThreadLocal extends ThreadLocal<Calendar>
		implements IGosuClassObject {
		static {
			Bootstrap.init();
		}

		public Calendar initialValue() {
			return Calendar.getInstance();
		}

		public IType getIntrinsicType() {
			return GosuRuntimeMethods.getType(this);
		}
	}

	static boolean _enableTrieDates = true;

}

package com.elnovio.pl.system.calendar;

import com.elnovio.pl.domain.calendar.tl.Weekdays;

import java.util.Calendar;
import java.util.Date;

/**
 * A weekday model contains information about which weekdays are considered business days, and the business hours for those days.
 */
public interface WeekdayModel
{       
  // Start hour for a day that is not a business day; outside the range 0-23 (1 am on the following day).
  int NOT_A_BUSINESS_DAY_START_HOUR = 25;
  // End hour for a day that is not a business day; outside the range 0-23 (11 pm on the previous day).
  int NOT_A_BUSINESS_DAY_END_HOUR = -1;

  /**
   * Flags for which weekdays count as business days.
   */
  boolean[] getWeekdays();

  /**
   * Weekday test only. Holidays come from a separate HolidayModel, and the worker combines the
   * two.
   */
  boolean isWeekday( Date date );

  boolean isWeekday( Calendar calendar );

  /**
   * @return the beginning hour (in hh24 time) of the day in which the given date falls.
   */
  int getBusinessDayStartHour( Date datetime );

  /**
   * @return the ending hour (in hh24 time) of the day in which the given date falls.
   */
  int getBusinessDayEndHour( Date datetime );

  /**
   * @return the beginning hour (in hh24 time) of the day in which the given date falls.
   */
  int getBusinessDayStartHour( Calendar calendar );

  /**
   * @return the ending hour (in hh24 time) of the day in which the given date falls.
   */
  int getBusinessDayEndHour( Calendar calendar );

  /**
   * The sentinel hours 25 and -1 lie outside 0-23, so no hour of a non-business day falls within
   * its business hours.
   */
  Weekdays getBusinessWeekEnd();

  Calendar getBusinessDayStartHourAsCalendar( Date date );
  Calendar getBusinessDayEndHourAsCalendar( Date date );

  Calendar getBusinessDayDemarcation();
}

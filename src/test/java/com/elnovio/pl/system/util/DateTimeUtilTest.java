/*
 * Checks secondsToElapsedTime on 86460, which is 86400 + 60 seconds; the empty hour must still
 * appear as 00 between the day and the minutes.
 */
package com.elnovio.pl.system.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeUtilTest {
  @Test
  public void elapsedTimeOfADayWithNoLeftoverHoursKeepsTheHourField() {
    // one day plus one minute
    assertEquals("1:00:01:00", DateTimeUtil.secondsToElapsedTime(86460));
  }
}

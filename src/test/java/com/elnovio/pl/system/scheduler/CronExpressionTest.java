package com.elnovio.pl.system.scheduler;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The scheduler's cron schedule gives the next time a batch process starts.
 */
public class CronExpressionTest
{
  private static long at( int day, int hour, int minute )
  {
    return new GregorianCalendar( 2026, Calendar.MARCH, day, hour, minute, 0 ).getTimeInMillis();
  }

  @Test
  public void nextStartIsTheEarliestMatchOfAllExpressions() throws Exception
  {
    CronExpression schedule = new CronExpression( Arrays.asList( "0 0 10 * * ?", "0 30 8 * * ?" ) );

    assertEquals( at( 2, 10, 0 ), schedule.getTimeAfter( at( 2, 9, 0 ), true ) );
    assertEquals( at( 3, 8, 30 ), schedule.getTimeAfter( at( 2, 10, 0 ), true ) );
    // a schedule read back from its stored form fires at the same times
    assertEquals( at( 3, 8, 30 ), CronExpression.deserialize( schedule.serialize() ).getTimeAfter( at( 2, 10, 0 ), true ) );
  }

  @Test
  public void nonStrictAcceptsTheStartTimeItself() throws Exception
  {
    CronExpression schedule = new CronExpression( "0 0 10 * * ?" );

    assertEquals( at( 2, 10, 0 ), schedule.getTimeAfter( at( 2, 10, 0 ), false ) );
  }
}

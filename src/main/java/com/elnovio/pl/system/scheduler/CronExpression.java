package com.elnovio.pl.system.scheduler;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Represents one or multiple cron expressions.
 * <p/>
 * Cron Expressions allow to define complex schedules, e.g.
 * <ul>
 * <li><tt>daily @ 10am</tt> - <code>0 0 10 * * ?</code></li>
 * <li><tt>every 2 hours between 8am and 5pm</tt> - <code>0 0 8-17/2 * * ?</code></li>
 * <li><tt>at 10am from Mon to Fri</tt> - <code>0 0 10 ? * MON-FRI</code></li>
 * </ul>
 */
public class CronExpression
{
  private final String _serializedValue;
  private final List<org.quartz.CronExpression> _expressions;

  private static final char SEPARATOR = ';';

  private CronExpression( String serializedValue, List<org.quartz.CronExpression> expressions )
  {
    _serializedValue = serializedValue;
    _expressions = expressions;
  }

  public CronExpression( Iterable<String> expressions ) throws ParseException
  {
    // Sorting makes the serialized form independent of input order. For example, {"0 0 8 * * ?",
    // "0 0 10 * * ?"} serializes as "0 0 10 * * ?;0 0 8 * * ?". No expression may contain ';',
    // because deserialize splits on it.
    List<String> sortedValues = Ordering.natural().sortedCopy( expressions );
    _serializedValue = Joiner.on( SEPARATOR ).join( sortedValues );
    _expressions = parse( sortedValues );
  }

  public CronExpression( String expression ) throws ParseException
  {
    this( Collections.singleton( expression ) );
  }

  /**
   * Returns the time (in millis) after <code>afterThat</code> time when at least one of the expressions matches.
   *
   * @param afterThat the time to start computing the next time
   * @param strict    if <code>false</code> also accepts <code>afterThat</code>.
   * @return the next matching time (in millis) or <code>Long.MAX_VALUE</code> if no matching time was found.
   * @see org.quartz.CronExpression#getTimeAfter(Date)
   */
  public long getTimeAfter( long afterThat, boolean strict )
  {
    // Quartz returns times strictly after the given one, in whole seconds. Stepping back one
    // second lets afterThat itself match: non-strict 10:00:00.000 becomes 09:59:59.000, so
    // 10:00:00 can be returned.
    if ( !strict )
    {
      afterThat -= 1000;
    }
    Date afterTime = new Date( afterThat );
    long min = Long.MAX_VALUE;
    for ( org.quartz.CronExpression exp : _expressions )
    {
      Date timeAfter = exp.getNextValidTimeAfter( afterTime );
      // Null means this expression never fires again. If none fire, the result stays
      // Long.MAX_VALUE.
      if ( timeAfter != null )
      {
        min = Math.min( min, timeAfter.getTime() );
      }
    }
    return min;
  }

  public String serialize()
  {
    return _serializedValue;
  }

  public String toString()
  {
    if ( _expressions.size() == 1 )
    {
      return Iterables.getOnlyElement( _expressions ).toString();
    }
    return _expressions.toString();
  }

  /**
   * The value is kept as given, not re-sorted, so serialize() returns the exact input.
   */
  public static CronExpression deserialize( String value ) throws ParseException
  {
    List<org.quartz.CronExpression> expressions = parse( Splitter.on( SEPARATOR ).split( value ) );
    return new CronExpression( value, expressions );
  }

  /**
   * The first invalid expression throws ParseException and nothing is built.
   */
  private static List<org.quartz.CronExpression> parse( Iterable<String> values ) throws ParseException
  {
    ImmutableList.Builder<org.quartz.CronExpression> result = ImmutableList.builder();
    for ( String v : values )
    {
      result.add( new org.quartz.CronExpression( v ) );
    }
    return result.build();
  }

}

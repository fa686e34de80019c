package com.elnovio.pl.system.scheduler;

import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import gw.util.Pair;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * MBean for monitoring the distributed scheduler.
 */
class DistributedSchedulerMBean extends StatefulMBeanBase
{

  public static final String BEAN_NAME = "com.elnovio.pl.system.scheduler:type=distributed";

  /**
   * Each moving average covers only the last 100 samples; older samples drop out.
   */
  private static final int AVG_WINDOW_LEN = 100;

  /**
   * References publish a reset that does nothing, so "active" and the check times survive the
   * reset operation.
   */
  private final AtomicReference<Boolean> _active = createReference( "active", "Scheduler checks the schedule", Boolean.class, false );
  private final AtomicLong _processedBatchProcesses = createLongCounter( "processedBatchProcesses", "Number of processed batch processes" );
  private final AtomicLong _missedBatchProcesses = createLongCounter( "missedBatchProcesses", "Number of missed batch processes" );
  private final MovingAverage _avgLatency = createMovingAverage( "avgLatency", "Average latency between scheduled and actual batch process start time" );
  private final MovingAverage _avgProcessingDuration = createMovingAverage( "avgProcessingDuration", "Average batch process processing duration" );

  private final AtomicReference<Date> _lastScheduleCheckTime = createReference( "lastScheduleCheckTime", "Time when the schedule has been checked the last time", Date.class, null );
  private final AtomicReference<Date> _nextScheduleCheckTime = createReference( "nextScheduleCheckTime", "Planned time for the next schedule check", Date.class, null );
  private final MovingAverage _avgScheduleCheckDuration = createMovingAverage( "avgScheduleCheckDuration", "Average schedule check duration" );
  private final MovingAverage _avgScheduleCheckInterval = createMovingAverage( "avgScheduleCheckInterval", "Average schedule check interval" );

  private final AtomicLong _errors = createLongCounter( "errors", "Number of errors" );
  //Last 10 messages + optional throwable
  private final StatefulMBeanBase.CircularBuffer<Pair<String, Throwable>> _lastErrors = createCircularBuffer(
      "lastErrors", "List of last transport errors", 10,
      String.class, new Function<Pair<String, Throwable>, String>()
      {
        @Override
        public String apply( Pair<String, Throwable> pair )
        {
          if ( pair.getSecond() != null )
          {
            return pair.getFirst() + System.lineSeparator() + Throwables.getStackTraceAsString( pair.getSecond() );
          }
          return pair.getFirst();
        }
      } );

  public DistributedSchedulerMBean()
  {
    super( BEAN_NAME, "Scheduler Monitoring" );
    publishOperation( "reset", "Resets the statistics", true, null, Void.class, new Function<Object[], Void>()
    {
      @Override
      public Void apply( Object[] input )
      {
        reset();
        return null;
      }
    } );
    // Field initializers run after super(...) and before this body, so every attribute is already
    // published when init() runs.
    init();

  }

  public boolean isActive()
  {
    // Never null: the default is false and every set passes a primitive boolean.
    return _active.get().booleanValue();
  }

  /**
   * Returns the number of processed batch processes.
   *
   * @return the number of processed batch processes
   */
  public long getProcessedBatchProcesses()
  {
    return _processedBatchProcesses.get();
  }

  /**
   * Returns the number of missed batch processes (usually you want this number to be 0).
   *
   * @return the number of missed batch processes
   */
  public long getMissedBatchProcesses()
  {
    return _missedBatchProcesses.get();
  }

  /**
   * Returns the average processing duration of a batch process.
   *
   * @return the average processing duration of a batch process
   */
  public Long getAvgProcessingDuration()
  {
    // The average getters return null until at least one sample is recorded.
    return _avgProcessingDuration.get();
  }

  /**
   * Returns the number of errors.
   *
   * @return the number of errors
   */
  public long getErrors()
  {
    return _errors.get();
  }

  /**
   * Returns the time when the schedule has been checked the last time.
   *
   * @return the time when the schedule has been checked the last time
   */
  public Date getLastScheduleCheckTime()
  {
    return _lastScheduleCheckTime.get();
  }

  /**
   * Returns the planned time for the next schedule check.
   * <p/>
   * <b>Note, that the actual next execution might be different as 'current time' is a moving target!</b>
   *
   * @return the planned time for the next schedule check
   */
  public Date getNextScheduleCheckTime()
  {
    return _nextScheduleCheckTime.get();
  }

  /**
   * Returns the average latency of a batch process in ms.
   * <p/>
   * Latency is the time between the scheduled execution time and the actual execution.
   *
   * @return the average latency of a batch process
   */
  public Long getAvgLatency()
  {
    return _avgLatency.get();
  }

  /**
   * Returns the average duration of a schedule check.
   *
   * @return the average duration of a schedule check
   */
  public Long getAvgScheduleCheckDuration()
  {
    return _avgScheduleCheckDuration.get();
  }

  /**
   * Returns the average interval between two schedule checks.
   *
   * @return the average interval between two schedule checks
   */
  public Long getAvgScheduleCheckInterval()
  {
    return _avgScheduleCheckInterval.get();
  }

  /**
   * Returns the list of last errors.
   *
   * @return the list of last errors
   */
  public List<Pair<String, Throwable>> getLastErrors()
  {
    return _lastErrors.immutableCopy();
  }

  /**
   * The throwable may be null, in which case only the message is shown.
   */
  public void error( String message, Throwable throwable )
  {
    _errors.incrementAndGet();
    _lastErrors.add( new Pair<String, Throwable>( message, throwable ) );
  }

  /**
   * A job has been missed.
   */
  public void jobMissed()
  {
    _missedBatchProcesses.incrementAndGet();
  }

  /**
   * Leaves the last check time untouched, so the next scheduleChecked still adds an interval
   * sample.
   */
  public void init( Date nextCheckTime )
  {
    _active.set( false );
    _nextScheduleCheckTime.set( nextCheckTime );
  }

  public void stopped()
  {
    _active.set( false );
    _nextScheduleCheckTime.set( null );
  }

  /**
   * An interval is only recorded once a previous check exists. Checks at 10:00:00 and 10:00:30 add
   * 30000 to the interval average; the first check adds only a duration.
   */
  public void scheduleChecked( Date currentTime, Date nextCheckTime, boolean active, long durationMs )
  {
    _avgScheduleCheckDuration.add( durationMs );
    Date lastTime = _lastScheduleCheckTime.get();
    if ( lastTime != null )
    {
      _avgScheduleCheckInterval.add( currentTime.getTime() - lastTime.getTime() );
    }
    _lastScheduleCheckTime.set( currentTime );
    _nextScheduleCheckTime.set( nextCheckTime );
    _active.set( active );
  }

  /**
   * A job ran.
   *
   * @param plannedStartTime the planned start time
   * @param actualStartTime  the actual start time
   * @param durationMs       the duration in ms
   * @param calcLatency      if true the latency will be calculated
   */
  public void jobRan( Date plannedStartTime, Date actualStartTime, long durationMs, boolean calcLatency )
  {
    _processedBatchProcesses.incrementAndGet();
    if ( calcLatency )
    {
      // A start earlier than planned gives a negative latency. For example, planned 10:00:00.000
      // and actual 10:00:00.250 adds 250.
      _avgLatency.add( actualStartTime.getTime() - plannedStartTime.getTime() );
    }
    _avgProcessingDuration.add( durationMs );
  }

  private MovingAverage createMovingAverage( String name, String description )
  {
    final MovingAverage avg = new MovingAverage();
    publishAttribute( name, description, Long.class, new ReadableAttribute<Long>()
    {
      @Override
      public Long value()
      {
        return avg.get();
      }

      @Override
      public void reset()
      {
        avg.reset();
      }
    } );
    return avg;
  }

  /**
   * The published reset does nothing, so the value persists until the next set.
   */
  private <T> AtomicReference<T> createReference( String name, String description, Class<T> valueClass, T defaultValue )
  {
    final AtomicReference<T> ref = new AtomicReference<T>( defaultValue );
    publishAttribute( name, description, valueClass, new ReadableAttribute<T>()
    {
      @Override
      public T value()
      {
        return ref.get();
      }

      @Override
      public void reset()
      {

      }
    } );
    return ref;
  }

  /**
   * Mean of the last AVG_WINDOW_LEN samples, computed over a copy taken when get() is called.
   */
  private static class MovingAverage
  {
    private final StatefulMBeanBase.CircularBuffer<Long> _values = new StatefulMBeanBase.CircularBuffer<Long>( AVG_WINDOW_LEN );

    public MovingAverage()
    {
    }

    public void add( long value )
    {
      _values.add( value );
    }

    public Long get()
    {
      List<Long> values = _values.immutableCopy();
      if ( values.isEmpty() )
      {
        return null;
      }
      else
      {
        long sum = 0;
        for ( long v : values )
        {
          sum += v;
        }
        // Integer division truncates, so samples 3 and 4 average to 3.
        return sum / values.size();
      }
    }

    public void reset()
    {
      _values.clear();
    }
  }

}

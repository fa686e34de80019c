/*
 * Stores an offset in milliseconds from the real clock, starting at 0, so the reported time keeps
 * advancing with real time after each change.
 */
package com.elnovio.pl.plugin.system.internal;

import gw.api.system.PLLoggerCategory;

import java.util.Date;

import javax.annotation.Nonnull;

public class OffsetTestingClock extends LongBasedTestingClock
{

  @Nonnull
  @Override
  protected Long getInitialState()
  {
    return 0L;
  }

  @Override
  protected Long timeToState( long currentTime )
  {
    // E.g. a target of 10,000 ms at real time 4,000 ms gives an offset of 6,000.
    return currentTime - getRealClock().currentTimeMillis();
  }

  @Override
  protected long stateToTime( Long timeOffset )
  {
    return timeOffset + getRealClock().currentTimeMillis();
  }

  @Override
  protected void validateChangeTimeRequest( Long newOffset, long newTime )
  {
    // A negative offset means a target before the real time, which is rejected.
    if( newOffset < 0 )
    {
      throw new IllegalArgumentException( "Cannot set time backwards: attempted to adjust OffsetTestingClock by " + newOffset + "ms." );
    }
  }

  @Override
  protected void logTimeChanged( Long newState )
  {
    PLLoggerCategory.PLUGIN.info( "Testing clock time set to {}, the new offset is {}", new Date( stateToTime( newState ) ), newState );
  }
}

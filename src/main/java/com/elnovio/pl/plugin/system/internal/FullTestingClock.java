/*
 * Stores the absolute time in milliseconds as the state, starting at the real current time; time
 * and state are the same number, and every value is accepted.
 */
package com.elnovio.pl.plugin.system.internal;

import javax.annotation.Nonnull;

public class FullTestingClock extends LongBasedTestingClock
{
  @Nonnull
  @Override
  protected Long getInitialState()
  {
    return getRealClock().currentTimeMillis();
  }

  @Override
  protected Long timeToState( long currentTime )
  {
    return currentTime;
  }

  @Override
  protected long stateToTime( Long state )
  {
    return state;
  }

  @Override
  protected void validateChangeTimeRequest( Long newState, long newTime )
  {
    // do nothing, any value is valid.
  }
}

/*
 * Stores the time directly like FullTestingClock, but rejects any target earlier than the current
 * time with IllegalArgumentException.
 */
package com.elnovio.pl.plugin.system.internal;

import java.util.Date;

public class FastForwardTestingClock extends FullTestingClock
{
  @Override
  protected void validateChangeTimeRequest( Long newState, long newTime )
  {
    long currentTime = getCurrentTime();
    if( currentTime > newTime )
    {
      throw new IllegalArgumentException( "Can't set the clock back. Current date: " + new Date( currentTime ) + "; arg: " + new Date( newTime ) );
    }
  }
}

/*
 * Axis handler that sets the client request timeout from a one-shot per-thread value.
 * setReadTimeout stores a non-negative timeout, and invoke uses and clears it, so it covers only
 * the next client call on that thread. Otherwise the default of 600000 ms applies.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.util.ScopedThreadLocal;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class SOAPPluginOutboundHandler extends BasicHandler
{
  static ScopedThreadLocal READ_TIMEOUT = new ScopedThreadLocal( ScopedThreadLocal.STATIC_SCOPE );

  public static void setReadTimeout( int timeout )
  {
    // negative timeouts are ignored
    if ( timeout >= 0 )
    {
      READ_TIMEOUT.set( new Integer( timeout ) );
    }
  }

  public void invoke( MessageContext messageContext ) throws AxisFault
  {
    // Server-side messages are left untouched.
    if ( messageContext.isClient() )
    {
      int timeoutValue;
      if ( READ_TIMEOUT.get() == null )
      {
        // default timeout value
        timeoutValue = 10 * 60 * 1000; // 10 minutes
      }
      else
      {
        //read the timeout value and clear out the thread local
        timeoutValue = ((Integer) READ_TIMEOUT.get()).intValue();
        READ_TIMEOUT.set( null );
      }

      messageContext.setTimeout( timeoutValue );
    }
  }
}

/*
 * Wraps the inherited debug call so the web servlet's idle read locks are released while the
 * debugger runs and are reacquired afterwards, even when the debug call throws.
 */
package com.elnovio.pl.system.service;

import com.elnovio.pl.web.controller.WebServlet;

import gw.lang.debugger.BreakPoint;
import gw.lang.debugger.DebugLocationContext;
import gw.lang.debugger.IDebugDriver;

import java.util.List;

public abstract class AbstractPlatformDebugService extends AbstractDebugService
{
  @Override
  public DebugLocationContext debug( IDebugDriver.DebugCommands iCmd, List<BreakPoint> breakpoints, boolean customerMode )
  {
    WebServlet.getIdleLock().releaseReadLocks();
    try
    {
      return super.debug( iCmd, breakpoints, customerMode );
    }
    finally
    {
      WebServlet.getIdleLock().reacquireReadLocks();
    }
  }
}

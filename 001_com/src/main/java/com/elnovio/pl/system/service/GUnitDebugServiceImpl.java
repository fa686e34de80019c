/*
 * Debug service for GUnit runs that hands control between a test harness thread and the debug
 * driver through one shared static lock. The harness blocks in waitOnDebugToStart until the driver
 * wakes it, just before the driver waits for its next debug command. The service also supplies the
 * standard debug manager, the Gosu class symbol table and scriptable visibility.
 */
package com.elnovio.pl.system.service;

import gw.lang.GosuShop;
import gw.lang.debugger.IDebugManager;
import gw.lang.debugger.StandardDebugManager;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IScriptabilityModifier;

public class GUnitDebugServiceImpl extends AbstractPlatformDebugService implements GUnitDebugService
{
  private static final Object _testHarnessLock = new Object();

  // Lets the waiting test harness resume before this driver waits for the next debug command.
  protected void waitForDebugCommandToComplete() throws InterruptedException
  {
    synchronized( this )
    {
      resumeTestHarness();
      // Waits on this instance's monitor, so the driver resumes only after a notify on this same
      // object.
      wait();
    }
  }

  public static void waitOnDebugToStart()
  {
    synchronized( _testHarnessLock )
    {
      try
      {
        _testHarnessLock.wait();
      }
      catch( InterruptedException e )
      {
        // An interrupt during the wait surfaces as an unchecked exception.
        throw new RuntimeException( e );
      }
    }
  }

  private void resumeTestHarness()
  {
    synchronized( _testHarnessLock )
    {
      _testHarnessLock.notifyAll();
    }
  }

  public static Object getLock()
  {
    return _testHarnessLock;
  }
  
  public IDebugManager getDebugManager()
  {
    return StandardDebugManager.instance();    
  }

  public ISymbolTable getSymbolTable()
  {
    return GosuShop.getGosuClassSymbolTable();
  }

  public IScriptabilityModifier getVisibility()
  {
    return ScriptabilityModifiers.SCRIPTABLE;
  }
}

/*
 * Runs a startable plugin's work blocks in a new bundle, either as super user or as a given user,
 * inside StartablePluginProfiler when a plugin definition is present. It also stores the plugin's
 * state as a string parameter named after the plugin. Exceptions thrown by a block are carried
 * through the transaction template in ExceptionWrapper and rethrown unwrapped from execute.
 */
package com.elnovio.pl.system.startableplugin;

import com.elnovio.pl.system.bundle.TransactionUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.User;

import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.transaction.Transaction;

public class StartablePluginCallbackHandlerImpl implements StartablePluginCallbackHandler {

  private final PluginDef _pluginDef;


  public StartablePluginCallbackHandlerImpl(PluginDef pluginDef) {
    assert pluginDef != null;
    _pluginDef = pluginDef;
  }

  /**
   * With no plugin definition, execute skips profiling and the state methods throw
   * IllegalStateException.
   */
  StartablePluginCallbackHandlerImpl() {
    _pluginDef = null;
  }

  /**
   * Runs the block as super user; the overloads below take a User or a username and go through
   * Transaction.runWithNewBundle instead.
   */
  public void execute(final GWRunnable block)
      throws Exception {
    executeWithMaybeProfiling(new Runnable() {
      public void run() {
        TransactionUtil.runWithNewBundleAsSuperUser(new GWRunnableBlockRunnable(block));
      }
    });
  }

  public void execute(final GWRunnable block, final User user)
      throws Exception {
    executeWithMaybeProfiling(new Runnable() {
      public void run() {
        Transaction.runWithNewBundle(new GWRunnableBlockRunnable(block), user);
      }
    });
  }

  public void execute(final GWRunnable block, final String username)
      throws Exception {
    executeWithMaybeProfiling(new Runnable() {
      public void run() {
        Transaction.runWithNewBundle(new GWRunnableBlockRunnable(block), username);
      }
    });
  }


  /**
   * The catch sits outside the profiling try, so maybeExitProfiling runs before the block's
   * original exception is rethrown.
   */
  private void executeWithMaybeProfiling(Runnable runnable)
      throws Exception {
    try {
      if (_pluginDef == null) {
        runnable.run();
      } else {
        // A new profiler is built on each call, so the profiler config is looked up on every
        // execution.
        StartablePluginProfiler profiler = new StartablePluginProfiler(_pluginDef);
        try {
          profiler.maybeEnterProfiling();
          runnable.run();
        }
        finally {
          profiler.maybeExitProfiling();
        }
      }
    } catch (ExceptionWrapper e) {
      throw e.getWrapped();
    }
  }

  /**
   * The state is kept as a string parameter named after the plugin; with none stored, null.
   */
  public StartablePluginState getState() {
    return getState(null);
  }

  public StartablePluginState getState(StartablePluginState defaultPluginState) {
    String value = PLDependencies.getParameterAccess().getParameterString(getStateParameterName(), null);
    // A stored value that names no StartablePluginState constant makes valueOf throw
    // IllegalArgumentException.
    return value == null ? defaultPluginState : StartablePluginState.valueOf(value);
  }

  public void setState(Bundle bundle, StartablePluginState newState) {
    PLDependencies.getParameterAccess().setParameterString(bundle, getStateParameterName(), newState.name());
  }

  private String getStateParameterName() {
    if (_pluginDef == null) {
      throw new IllegalStateException("No plugin definition, so no plugin state");
    }
    // For a plugin named Foo, the parameter is StartablePluginState.Foo.
    return "StartablePluginState." + _pluginDef.getName();
  }

  public void log(String message) {
    PLLoggerCategory.PLUGIN.info(message);
  }

  public void logStart(String message) {
    PLLoggerCategory.PLUGIN.info("Started: " + message);
  }

  public void logStop(String message) {
    PLLoggerCategory.PLUGIN.info("Stopped: " + message);
  }

  /**
   * Unchecked carrier for a block's exception, unwrapped only in executeWithMaybeProfiling.
   */
  private static class ExceptionWrapper extends RuntimeException {
    private final Exception _wrapped;

    ExceptionWrapper(Exception wrapped) {
      _wrapped = wrapped;
    }

    public Exception getWrapped() {
      return _wrapped;
    }

  }

  private static class GWRunnableBlockRunnable implements Transaction.BlockRunnable {
    private final GWRunnable _block;

    GWRunnableBlockRunnable(GWRunnable block) {
      _block = block;
    }

    /**
     * The bundle is not passed to the block. Catching Exception also wraps runtime exceptions, so
     * execute rethrows those unchanged too.
     */
    public void run(Bundle bundle) {
      try {
        _block.run();
      } catch (Exception e) { // transaction templates can't throw
        throw new ExceptionWrapper(e);
      }
    }
  }


}

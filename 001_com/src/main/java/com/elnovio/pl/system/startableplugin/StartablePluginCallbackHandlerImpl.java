package com.elnovio.pl.system.startableplugin;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.GWRunnable;

import gw.api.startable.StartablePluginCallbackHandler;
import gw.transaction.Bundle;
import gw.transaction.Transaction;

public class StartablePluginCallbackHandlerImpl implements StartablePluginCallbackHandler {

  private final PluginDef _pluginDef;


  public StartablePluginCallbackHandlerImpl(PluginDef pluginDef) {
    assert pluginDef != null;
    _pluginDef = pluginDef;
  }

  /**
   * Package-private. With no plugin definition, blocks run without any profiler enter or exit.
   */
  StartablePluginCallbackHandlerImpl() {
    _pluginDef = null;
  }

  public void execute(final GWRunnable block)
      throws Exception {
    executeWithMaybeProfiling(new Runnable() {
      public void run() {
        Transaction.runWithNewBundleAsSuperUser(new GWRunnableBlockRunnable(block));
      }
    });
  }

  public void execute(final GWRunnable block, final UserBase user)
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
   * Checked exceptions from the block arrive as ExceptionWrapper and are rethrown unwrapped here,
   * so callers see the original exception. The profiler exit sits in finally, so it runs even when
   * the block throws.
   */
  private void executeWithMaybeProfiling(Runnable runnable)
      throws Exception {
    try {
      if (_pluginDef == null) {
        runnable.run();
      } else {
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

  public void log(String message) {
    PLLoggerCategory.PLUGIN.info(message);
  }

  /**
   * Unchecked carrier for a checked exception. It is only unwrapped in executeWithMaybeProfiling.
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

  /**
   * Adapts a GWRunnable to a transaction block. The bundle argument is not passed on to the block.
   */
  private static class GWRunnableBlockRunnable implements Transaction.BlockRunnable {
    private final GWRunnable _block;

    GWRunnableBlockRunnable(GWRunnable block) {
      _block = block;
    }

    public void run(Bundle bundle) {
      try {
        _block.run();
      } catch (Exception e) { // transaction templates can't throw
        throw new ExceptionWrapper(e);
      }
    }
  }


}

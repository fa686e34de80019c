/*
 * Runs upgrade work under a profiler frame and runs raw SQL updates through the database accessor.
 * executeInTransaction opens a bootstrap transaction whose commit bundle skips bean change events
 * and pre-update rules. If a session is already open, it runs the work directly, but only when
 * this class opened that session on the same thread or the caller opts in. Failures are rethrown
 * as UpgradeException, except that on the in-session path a schema transformation failure in the
 * cause chain is rethrown as itself.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.CommitOptions;

import gw.api.database.upgrade.SchemaTransformationException;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.util.Collection;

/**
 * The main purpose of this class is to make sure the user does not forget to put
 * a database upgrade load into its own separate transaction. So this class
 * initially will restrict user from running this flow inside any existing transaction.
 */
public class UpgradeOperationUtil {
  /**
   * Set to true on this thread while executeInTransaction runs its own transaction.
   */
  private static final ThreadLocal<Boolean> IN_KNOWN_TRANSACTION = new ThreadLocal<>();

  private UpgradeOperationUtil() {
  }


  /**
   * Defaults to refusing to run inside a transaction the caller opened.
   */
  public static void executeInTransaction(final GWRunnable runnable, ProfilerTag profilerTag, final String operationName) {
    executeInTransaction(runnable, profilerTag, operationName, false);
  }


  /**
   * Static counter of wrapped runnables started, incremented before the work runs, so failed work
   * is counted too.
   */
  static int stepCount = 0;
  public static void executeInTransaction(final GWRunnable runnable, final ProfilerTag profilerTag, final String operationName, final boolean canRunInExternalTransaction) {

    // The frame is pushed before the work and popped in finally, so a failing runnable still
    // leaves the profiler stack balanced.
    GWRunnable wrappedRunnable = () -> {
      ProfilerFrame profilerFrame = Profiler.push(profilerTag);
      try {
        if (operationName != null) {
          profilerFrame.setPropertyValue("NameOfOperation", operationName);
        }
        stepCount++;
        runnable.run();
      } finally {
        Profiler.pop(profilerFrame);
      }
    };

    // A nested call from work started here sees IN_KNOWN_TRANSACTION set and runs in the same
    // transaction instead of failing.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      //Allow callers that opt in to run inside an external transaction.
      if((IN_KNOWN_TRANSACTION.get() != Boolean.TRUE) && !canRunInExternalTransaction) {
        throw new IllegalStateException("Cannot perform operation in an existing transaction");
      }
      try {
        wrappedRunnable.run();
      } catch (Exception e) {
        // A SchemaTransformationException anywhere in the cause chain is rethrown as itself so
        // callers can catch that type; anything else becomes an UpgradeException.
        Throwable cause = ExceptionUtil.findExceptionCause(e, SchemaTransformationException.class);
        if (cause instanceof SchemaTransformationException) {
          throw ((SchemaTransformationException) cause);
        } else {
          throw new UpgradeException(e);
        }
      }
    } else {
      try {
        // The flag is set before execute so nested calls on this thread are recognised, and it is
        // cleared in finally even on failure.
        IN_KNOWN_TRANSACTION.set(Boolean.TRUE);
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(wrappedRunnable, createCommitBundle()));
      } catch (TransactionException e) {
        // An UpgradeException from nested work is taken out of the TransactionException so it is
        // not wrapped twice.
        if (e.getCause() instanceof UpgradeException) {
          throw ((UpgradeException)e.getCause());
        } else {
          throw new UpgradeException(e);
        }
      } finally {
        IN_KNOWN_TRANSACTION.set(null);
      }
    }
  }

  /**
   * A null array is ignored; statements run one at a time in order, and their update counts are
   * discarded.
   */
  public static void executeSQL(String... sqls) {
    if (sqls != null) {
      for (String sql : sqls) {
        executeSQL(sql);
      }
    }
  }

  public static void executeSQL(Collection<String> sqls) {
    if (sqls != null) {
      for (String sql : sqls) {
        executeSQL(sql);
      }
    }
  }

  /**
   * Returns the update count reported by the accessor.
   */
  public static int executeSQL(final String sql) {
    return DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  /**
   * Version conflicts stay enforced and a writable connection is used.
   */
  private static EntityBundleImpl createCommitBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    CommitOptions commitOptions = new CommitOptions();
    commitOptions.setIgnoreBeanChangeEvents(true);
    commitOptions.setIgnorePreUpdateRules(true);
    commitOptions.setIgnoreVersionConflicts(false);
    commitOptions.setUseReadOnlyConnection(false);
    bundle.setCommitOptions(commitOptions);
    return bundle;
  }

  /**
   * Unlike executeInTransaction, this sets the operation name on the current profiler frame
   * instead of pushing a new one, and it does not check for an open session.
   */
  public static void executeInJoinedThread(final GWRunnable block, ProfilerTag entryPointTag, final String operationName) {
    if (operationName != null) {
      Profiler.peek().setPropertyValue("NameOfOperation", operationName);
    }
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new BootstrapTransaction(block, createCommitBundle()), entryPointTag);
    } catch (TransactionException e) {
      throw new UpgradeException(e);
    }
  }

}

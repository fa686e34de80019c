package com.elnovio.pl.system.transaction;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidatorImpl;
import com.elnovio.pl.system.database.DatabaseBundleWriter;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.entitywriter.DBLockerImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Versionable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Bundle;
import gw.transaction.BundleTransactionCallback;
import gw.transaction.BundleTransactionCallbackExt;

import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the bundle of one transaction: flushes it, then commits or rolls back, and afterwards
 * always swaps in a new empty bundle.
 */
public class SessionImpl implements Session {
  private DBLockManager _lockManager;
  private EntityBundleImpl _bundle = null;
  private ChangedBeans _changedBeans = new ChangedBeans();
  private CommitOptions _commitOptions;

  /**
   * Commit options are read once here, so the fresh bundles installed by resetBundle do not change
   * them for this session.
   */
  SessionImpl(@NotNull Transaction transaction) {
    if (transaction.getBundle() == null) {
      throw new NullPointerException("Expected non-null bundle");
    }
    setBundle(transaction.getBundle());
    _commitOptions = transaction.getBundle().getCommitOptions();
    _lockManager = new DBLockManager(new DBLockerImpl());
  }

  /**
   * The database session of this SessionImpl's transaction is about to engage in a non-database activity
   * (e.g. an external system call). Advise the {@link ConnectionHandlerFactory} to take some resource
   * management precautions.
   */
  @Override
  public void prepareForExternalCall() {
    // Close any readonly connection that might have been created during this transaction
    ConnectionHandlerFactory.getActiveConnection().closeReadOnlyConnection();
  }


  /**
   * Loads the versionable bean for the given key and checks that its version
   * matches the version in the key.
   */
  @Override
  public Versionable loadVersionOfBean(VersionedKey key) throws ConcurrentDataChangeException {
    try {
      // A key of a non-versionable bean fails this cast, and the ClassCastException is turned into
      // an IllegalArgumentException below.
      Versionable bean = (Versionable) _bundle.loadBean(key.getId());
      Integer version = bean.getBeanVersion();
      // A null version counts as a mismatch, so a bean that was never versioned is reported as a
      // concurrent change.
      if (version == null || (version.intValue() != key.getVersion())) {
        throw new ConcurrentDataChangeException(new VersionedKey[]{key},
            new Versionable[]{bean});
      }
      return bean;
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(key + " is not the key of a versionable bean");
    }
  }

  /**
   * Results are merged into _changedBeans, so commit returns what every flush of this transaction
   * changed, not only the last flush.
   */
  public ChangedBeans flush() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.FLUSH_TAG);
    try {
      DatabaseBundleWriter bw = new DatabaseBundleWriter(_commitOptions, new BundleBeanValidatorImpl(), DatabaseDependencies.getValidationTriggerGraph());
      ChangedBeans results = bw.commitBundle( _bundle );

      _changedBeans.merge(results);
      return results;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public EntityBundleImpl getBundle() {
    return _bundle;
  }

  @Override
  public void setBundle(EntityBundleImpl bundle) {
    // Assigning the current bundle again does nothing.
    if (bundle == _bundle) {
      return;
    }
    _bundle = bundle;
  }

  @Override
  public DBLockManager getLockManager() {
    return _lockManager;
  }

  @Override
  public boolean hasWriteOccurred() {
    return ConnectionHandlerFactory.getActiveConnection().connectionHasBeenUsedForAWriteOperation();
  }

  @Override
  public final synchronized ChangedBeans commit() throws TransactionException {
    // Order matters: fire the before-commit event, flush, do the database commit, and only then
    // update the global cache, so the cache is never fed uncommitted data.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.COMMIT_TAG);
    boolean commitSucceeded = false;
    Exception commitException = null;
    try {
      //fire the event first thing, so the transaction is still open
      getBundle().fireBeforeCommit();

      //flush to database only if there are changes.
      if (getBundle().hasModifiedBeans() || getBundle().hasBeansWithCustomEvents()) {
        flush();
      }

      try {
        // Database commit and reset flags of the active connection
        ConnectionHandlerFactory.getActiveConnection().safelyCommitAndReset();
      } catch (SQLException sqlException) {
        throw new TransactionException("Failed to commit", sqlException);
      }
      // This is set before the cache update. If that update throws, callbacks see didCommit true
      // together with the exception.
      commitSucceeded = true;
      applyChangesToGlobalCache(_changedBeans);
      return _changedBeans;
    } catch (Exception ex) {
      // Kept so that BundleTransactionCallbackExt callbacks receive the cause of the failure.
      commitException = ex;
      throw ex;
    } finally {
      Profiler.pop(profilerFrame);
      // Captured before the reset because callbacks belong to the bundle that was committed.
      EntityBundleImpl originalBundle = getBundle();
      try {
        resetBundle();
      } finally {
        List<BundleTransactionCallback> callbacks = originalBundle.getBundleTransactionCallbacks();
        // Cleared before the loop, so each callback runs once for this commit even if another
        // callback throws.
        originalBundle.clearBundleTransactionCallbacks(false);
        for (BundleTransactionCallback callback : callbacks) {
          try {
            invokeAfterCommitCallback(callback, originalBundle, commitSucceeded, commitException);
          } catch (Exception e) {
            // Callback failures are logged and swallowed, so one failing callback cannot stop the
            // others or replace the commit outcome.
            PLLoggerCategory.SERVER_DATABASE.error("Exception swallowed running afterCommit().", e);
          }
        }
      }
    }
  }

  /**
   * Ext callbacks also get the commit exception; plain callbacks get only the success flag.
   */
  private void invokeAfterCommitCallback(BundleTransactionCallback callback, Bundle originalBundle, boolean didCommit, Exception commitException) {
    if (callback instanceof BundleTransactionCallbackExt) {
      ((BundleTransactionCallbackExt)callback).afterCommit(originalBundle, didCommit, commitException);
    } else {
      callback.afterCommit(originalBundle, didCommit);
    }
  }

  private void applyChangesToGlobalCache(ChangedBeans changedBeans) {
    try {
      // On failure the caches are flushed. The error is then only logged, unless the flush fails
      // too, in which case the original error is rethrown.
      PLDependencies.getGlobalCache().localTransactionComplete(changedBeans, _commitOptions);
    } catch (Exception ex) {
    //If putting any changes into the global cache fails, make sure the global cache does NOT contain old/stale data.
      PLLoggerCategory.SERVER_DATABASE.error("Flushing global cache due to error. Error is",ex);
      try {
        PLDependencies.getGlobalCache().flushCaches();
      }
      catch (Exception _ex) {
        // swallow this exception and rethrow the main exception.
        throw (RuntimeException) ex;
      }
    }
  }

  @Override
  public synchronized void rollback() throws TransactionException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.ROLLBACK_TAG);
    try {
      // Rollback and reset flags of the active connection.
      ConnectionHandlerFactory.getActiveConnection().safelyRollBackAndReset();
    } catch (SQLException sqlException) {
      throw new TransactionException("Failed to roll back", sqlException);
    } finally {
      Profiler.pop(profilerFrame);
      // The bundle is replaced even when the rollback itself fails.
      resetBundle();
      _changedBeans = new ChangedBeans();
    }
  }

  private void resetBundle() {
    // Replace the entire transaction bundle with a new one.
    setBundle(new EntityBundleImpl());
    _changedBeans = new ChangedBeans();
  }
}

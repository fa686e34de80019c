package com.elnovio.pl.system.transaction;

import com.elnovio.util.ScopedThreadLocal;

import gw.api.validation.BundleValidationOption;
import gw.pl.persistence.core.Bundle;
import gw.transaction.BundleTransactionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Options read when a bundle commits. A thread can also carry one instance in a static-scoped
 * thread local for its next commit.
 */
public class CommitOptions {
  /**
   * Every setThreadCommitOptions must be paired with clearThreadCommitOptions in a finally block,
   * or the options leak into later commits on the same thread.
   */
  private static final ScopedThreadLocal<CommitOptions> COMMIT_OPTIONS = new ScopedThreadLocal<CommitOptions>(ScopedThreadLocal.STATIC_SCOPE);

  private int _maxRetryCount;
  private boolean _ignoreMessageGeneration;
  private boolean _ignoreBeanChangeEvents;
  private boolean _ignoreVersionConflicts;
  private boolean _ignorePreUpdateRules;
  private boolean _useReadOnlyConnection;
  private boolean _allowReadOnlyBeanChanges;
  private boolean _customEventsForRemovedBeansEnabled;
  private boolean _doNotCacheNewBeans;
  private String _transactionId;
  private BundleValidationOption _validationOption;
  /**
   * Null until the first callback is added; getBundleTransactionCallbacks reports that state as an
   * empty list.
   */
  private List<BundleTransactionCallback> _bundleTransactionCallbacks;

  /**
   * Get the current thread's commit options
   *
   * @return the current thread's commit options or null if never set
   */
  public static CommitOptions getThreadCommitOptions() {
    return COMMIT_OPTIONS.get();
  }

  /**
   * @return True, if there are options associated with this thread to use at the
   *         next commit call.
   */
  public static boolean hasThreadCommitOptions() {
    return getThreadCommitOptions() != null;
  }

  /**
   * Sets the commit options to be used on the bundle for the next commit call.
   *
   * @param options the options to set
   */
  public static void setThreadCommitOptions(CommitOptions options) {
    // Passing null has the same effect as clearThreadCommitOptions.
    COMMIT_OPTIONS.set(options);
  }

  /**
   * Clears the commit options. To be called in a finally
   * block after setThreadCommitOptions
   */
  public static void clearThreadCommitOptions() {
    COMMIT_OPTIONS.set(null);
  }


  public CommitOptions() {
    // Defaults are two retries, every ignore flag off, no transaction id, and errors and warnings
    // validation.
    _maxRetryCount = 2;
    _ignoreMessageGeneration = false;
    _ignoreBeanChangeEvents = false;
    _ignoreVersionConflicts = false;
    _ignorePreUpdateRules = false;
    _useReadOnlyConnection = false;
    _allowReadOnlyBeanChanges = false;
    _transactionId = null;
    _bundleTransactionCallbacks = null;
    _validationOption = BundleValidationOption.validateErrorsAndWarnings();
  }

  /**
   * Performs a shallow copy of the given options; the callback list is shared
   * with the original. If you wish to use a completely different
   * set of callbacks, do not use a clone.
   *
   * @param clone the CommitOptions to clone
   */
  public CommitOptions(CommitOptions clone) {
    this._maxRetryCount = clone._maxRetryCount;
    this._ignoreMessageGeneration = clone._ignoreMessageGeneration;
    this._ignoreBeanChangeEvents = clone._ignoreBeanChangeEvents;
    this._ignoreVersionConflicts = clone._ignoreVersionConflicts;
    this._ignorePreUpdateRules = clone._ignorePreUpdateRules;
    this._useReadOnlyConnection = clone._useReadOnlyConnection;
    this._allowReadOnlyBeanChanges = clone._allowReadOnlyBeanChanges;
    this._customEventsForRemovedBeansEnabled = clone._customEventsForRemovedBeansEnabled;
    this._doNotCacheNewBeans = clone._doNotCacheNewBeans;
    this._transactionId = clone._transactionId;
    this._validationOption = clone._validationOption;
    // The callback list is shared only if the source already had one. If the source list is null,
    // each copy later creates its own list. clearBundleTransactionCallbacks nulls only this
    // object's reference, so the other copy keeps its callbacks.
    this._bundleTransactionCallbacks = clone._bundleTransactionCallbacks;
  }

  /**
   * Gets whether this bundle should ignore versioning conditions
   *
   * @return true if ignoring version conflicts
   */
  public boolean ignoreVersionConflicts() {
    return _ignoreVersionConflicts;
  }

  public void setIgnoreVersionConflicts(boolean ignoreVersionConflicts) {
    _ignoreVersionConflicts = ignoreVersionConflicts;
  }

  public boolean ignorePreUpdateRules() {
    return _ignorePreUpdateRules;
  }

  public void setIgnorePreUpdateRules(boolean ignorePreUpdateRules) {
    _ignorePreUpdateRules = ignorePreUpdateRules;
  }

  public boolean useReadOnlyConnection() {
    return _useReadOnlyConnection;
  }

  public void setUseReadOnlyConnection(boolean readOnly) {
    _useReadOnlyConnection = readOnly;
  }

  public boolean allowReadOnlyBeanChanges() {
    return _allowReadOnlyBeanChanges;
  }

  public void setAllowReadOnlyBeanChanges(boolean allowReadOnlyBeanChanges) {
    _allowReadOnlyBeanChanges = allowReadOnlyBeanChanges;
  }

  /**
   * Whether the beans this commit inserts stay out of the global cache. Default is false.
   */
  public boolean doNotCacheNewBeans() {
    return _doNotCacheNewBeans;
  }

  /**
   * Whether removed beans are also searched for custom events. Default is false.
   */
  public boolean isCustomEventsForRemovedBeansEnabled() {
    return _customEventsForRemovedBeansEnabled;
  }

  public void setCustomEventsForRemovedBeansEnabled(boolean customEventsForRemovedBeansEnabled) {
    _customEventsForRemovedBeansEnabled = customEventsForRemovedBeansEnabled;
  }

  /**
   * Set the number of time this transaction should retry
   *
   * @param maxRetryCount number of retries
   */
  public void setMaxRetryCount(int maxRetryCount) {
    // No range check is made; zero or negative values are stored as given.
    _maxRetryCount = maxRetryCount;
  }

  /**
   * Get the number of time this transaction should retry
   *
   * @return number of retries
   */
  public int getMaxRetryCount() {
    return _maxRetryCount;
  }

  /**
   * Check whether transaction id is set
   *
   * @return true if transaction id is set
   */
  public boolean hasTransactionId() {
    return getTransactionId() != null;
  }

  /**
   * Get this bundles transaction id
   *
   * @return this bundles transaction id
   */
  public String getTransactionId() {
    return _transactionId;
  }

  /**
   * Set this bundles transaction id
   *
   * @param transactionId this bundles transaction id
   */
  public void setTransactionId(String transactionId) {
    _transactionId = transactionId;
  }

  public void addBundleTransactionCallback(BundleTransactionCallback callback) {
    // The list is created lazily, so options without callbacks never allocate one.
    if (_bundleTransactionCallbacks == null) {
      _bundleTransactionCallbacks = new ArrayList<BundleTransactionCallback>();
    }
    _bundleTransactionCallbacks.add(callback);
  }

  public List<BundleTransactionCallback> getBundleTransactionCallbacks() {
    // When callbacks exist this returns the live list, so callers that mutate it change these
    // options. Otherwise it returns an immutable empty list.
    return _bundleTransactionCallbacks == null ? Collections.<BundleTransactionCallback>emptyList() : _bundleTransactionCallbacks;
  }

  public void clearBundleTransactionCallbacks(boolean didCommit) {
    // The field is nulled before notifying. A callback that registers a new callback therefore
    // adds it to a fresh list, not the one being iterated. If a callback throws, the rest are not
    // notified, but the field stays cleared.
    List<BundleTransactionCallback> transactionCallbacks = _bundleTransactionCallbacks;
    _bundleTransactionCallbacks = null;
    if (transactionCallbacks != null) {
      for (BundleTransactionCallback transactionCallback : transactionCallbacks) {
        transactionCallback.afterBundleCallbacksCleared(didCommit);
      }
    }
  }

  /**
   * Get whether bean change events will be ignored. Default is false.
   *
   * @return returns whether the bean change events will be ignored
   */
  public boolean ignoreBeanChangeEvents() {
    return _ignoreBeanChangeEvents;
  }

  /**
   * Set whether or not to ignore bean change events
   *
   * @param ignoreBeanChangedEvents whether to ignore the bean change events
   */
  public void setIgnoreBeanChangeEvents(boolean ignoreBeanChangedEvents) {
    _ignoreBeanChangeEvents = ignoreBeanChangedEvents;
  }

  /**
   * See {@link BundleValidationOption}.
   *
   * @return the bundle validation option the bundle will use in conjunction with these commit options
   */
  public BundleValidationOption getValidationOption() {
    return _validationOption;
  }

  /**
   * See {@link BundleValidationOption}.
   *
   * @param validationOption the bundle validation option the bundle will use in conjunction with these commit options
   */
  public void setValidationOption(BundleValidationOption validationOption) {
    _validationOption = validationOption;
  }

  /**
   * Whether or not to skip message generation. This should only be used if you know exactly what you're doing and any consequences
   * of message creation are being handled elsewhere.
   * @return Whether or not to skip message generation
   */
  public boolean ignoreMessageGeneration() {
    return _ignoreMessageGeneration;
  }

  /**
   * Set whether or not to skip message generation. This should only be used if you know exactly what you're doing and any consequences
   * of message creation are being handled elsewhere.
   * @param skipMessageGeneration Whether or not to skip message generation
   */
  public void setIgnoreMessageGeneration(boolean skipMessageGeneration) {
    _ignoreMessageGeneration = skipMessageGeneration;
  }

  /**
   * We would prefer to be able to create genuine blocks and pass them around, but
   * Java does not support blocks.
   */
  private static abstract class IWishIHadBlocks {
    public abstract void fireMe(BundleTransactionCallback callback);
  }

  /**
   * Iterates the live list. Adding a callback from inside a fired callback makes the ArrayList
   * iterator fail. An exception from one callback stops the remaining ones.
   */
  private void doBundleCallbacks(IWishIHadBlocks method) {
    if (_bundleTransactionCallbacks != null) {
      for (BundleTransactionCallback callback : _bundleTransactionCallbacks) {
        method.fireMe(callback);
      }
    }
  }

  /**
   * Each fire method notifies callbacks in registration order and does nothing when none are
   * registered.
   */
  public void fireBeforeCommit(final Bundle bundle) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.beforeCommit(bundle);
      }
    });
  }

  public void fireAfterPreUpdate(final Bundle bundle) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterPreUpdate(bundle);
      }
    });
  }

  public void fireAfterInternalBeanCallbacks() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterBeanCallbacks();
      }
    });
  }

  public void fireAfterValidation(final Bundle bundle) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterValidation(bundle);
      }
    });
  }

  public void fireAfterSetIds(final Bundle bundle) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterSetIds(bundle);
      }
    });
  }

  public void fireAfterWriteToDatabase(final Bundle bundle) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterWriteToDatabase(bundle);
      }
    });
  }

  public void fireAfterCommit(final Bundle bundle, final boolean commitSucceeded) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterCommit(bundle, commitSucceeded);
      }
    });
  }

  /**
   * ex is final so the anonymous subclass can capture it.
   */
  public void fireOnCommitException(final Exception ex) {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.onCommitException(ex);
      }
    });
  }

}

package com.elnovio.pl.system.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.pl.logging.LoggerCategory;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * A cache for reference data that is loaded asynchronously.
 * <p>
 * The data is loaded once when the cache is started, then reloaded in the background whenever a change
 * batch requires it, on a cache flush, and periodically after the configured refresh interval.
 * </p>
 *
 * <strong>Implementation Notes</strong>
 * <p>
 * This cache is broken into two parts:
 * <ol>
 *   <li>{@link #getCacheState}, which calling code invokes to get access to the cache state itself.</li>
 *   <li>{@link #createCacheState}, which is called from the background load to build the cached reference data.</li>
 * </ol>
 * </p>
 * <p>
 * The following synchronization mechanisms are used:
 * <ul>
 *   <li>Volatile fields, such as {@link #_cacheState} and {@link #_started}, prevent data visibility issues.</li>
 *   <li>An object monitor, {@link #_lock}, guards the scheduling state in {@link #stop()}, {@link #load()}
 *   and {@link #queueImmediateLoad(boolean)}.</li>
 *   <li>{@link #_timedTask}, {@link #_localTask}, and {@link #_immediateTask} are {@link Future} instances
 *   that are cancelled via {@link Future#cancel} when loads are rescheduled or the cache is stopped.</li>
 * </ul>
 * </p>
 *
 * @param <T> the type of the reference data
 */
public abstract class AsyncRarelyChangingBeanDataCache<T> implements Startable, ImInUrData {

  private final Executor _executor;
  private final GlobalCacheListener _listener;
  private final Supplier<GlobalCache> _globalCacheSupplier;
  private final Supplier<Duration> _refreshIntervalSupplier;
  private Duration _refreshInterval;
  private volatile T _cacheState;
  private volatile boolean _started = false;

  private volatile Future<?> _localTask;
  private final Object _lock = new Object();
  private Future<?> _timedTask;
  private Future<?> _immediateTask;
  private boolean _immediateLoadQueued = false;

  /**
   * Constructs a new instance that schedules its loads on a single daemon thread.
   */
  protected AsyncRarelyChangingBeanDataCache(Supplier<Duration> refreshIntervalSupplier) {
    this(
            PLDependencies::getGlobalCache,
            refreshIntervalSupplier,
            new Executor() {
              private final ScheduledExecutorService executor;

              {
                // One thread means loads never overlap each other.
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
                        1,
                        new ThreadFactoryBuilder()
                                .setDaemon(true)
                                .setNameFormat("AsyncRCBDataCache-%d")
                                .build());
                this.executor = executor;
              }

              @Override
              public Future<?> schedule(Runnable runnable, Duration duration) {
                // The delay is truncated to whole milliseconds.
                return executor.schedule(runnable, duration.toMillis(), TimeUnit.MILLISECONDS);
              }
            });
  }

  @VisibleForTesting
  protected AsyncRarelyChangingBeanDataCache(Supplier<GlobalCache> globalCacheSupplier, Supplier<Duration> refreshIntervalSupplier, Executor executor) {
    _globalCacheSupplier = globalCacheSupplier;
    _refreshIntervalSupplier = refreshIntervalSupplier;
    _listener = new CacheListener();
    _executor = executor;
  }

  /**
   * Starts this instance, queueing the initial load and registering the cache listener.
   * If the instance is already started it is stopped first.
   */
  public final void start() throws Exception {
    // Restarting drops the listener, cancels pending loads and clears the state before a fresh
    // initial load is queued.
    if(_started) {
      stop();
    }
    _refreshInterval = _refreshIntervalSupplier.get();
    // Completed futures give every task field a value before anything is scheduled, so cancel() in
    // stop() and get() in getCacheState() have a target.
    Future<?> initialTask = Futures.immediateFuture(null);
    _timedTask = initialTask;
    _immediateTask = initialTask;
    _localTask = initialTask;
    // Set before queueing, because load() returns without loading while _started is false.
    _started = true;
    // By having a local load task in `start`, we prevent callers from utilizing the cache before
    // the initial load completes.
    queueImmediateLoad(true);
    // The listener is added only after the initial load is queued, so a change arriving now merges
    // into that load.
    _globalCacheSupplier.get().addListener(_listener);
  }

  /**
   * Stops this instance and removes listeners.
   */
  public final void stop() {
    GlobalCache cache = _globalCacheSupplier.get();
    if (cache.isListener(_listener)) {
      cache.removeListener(_listener);
    }
    // Cancel with false lets a load already running finish; load() sees _started false only if it
    // had not yet begun.
    synchronized (_lock) {
      _timedTask.cancel(false);
      _timedTask = null;
      _immediateTask.cancel(false);
      _immediateTask = null;
      _localTask.cancel(false);
      _localTask = null;
      _immediateLoadQueued = false;
    }
    // A load still running may set the state again after this.
    _cacheState = null;
    _started = false;
  }

  /**
   * Returns the entire cache state. This is invoked from {@link #load()}.
   */
  protected abstract T createCacheState();

  @VisibleForTesting
  final Future<?> local() {
    return _localTask;
  }

  /**
   * Internal helper method that fetches the underlying cache state.
   */
  protected final T getCacheState() {
    if (!_started) {
      throw new IllegalStateException(getClass() + ": Cannot use cache unless it has been started");
    }
    waitForLocalRefresh();
    return _cacheState;
  }

  /**
   * Returns {@code true} if the provided batch of changes should cause the cache to be invalidated and refreshed,
   * {@code false} otherwise.
   */
  protected abstract boolean determineIfCacheNeedsInvalidation(final CacheChangeBatch changeBatch);

  /**
   * Blocks on the completion of any local refresh work. This is potentially a blocking method.
   */
  private void waitForLocalRefresh() {
    try {
      // Blocks only on the latest local load; timed and non-local loads leave readers on the
      // current state.
      _localTask.get();
    } catch(InterruptedException | ExecutionException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Actually reloads the cache state. This method is the target of the immediate load tasks.
   * The actual creation of the cache state is done outside the lock by
   * {@link #createCacheState}.
   *
   * @see #createCacheState
   */
  private void load() {
    // A load that was queued before stop() ran does nothing.
    if (!_started) {
      return;
    }
    synchronized (_lock) {
      // Cleared before createCacheState runs, so a change arriving during the build queues another
      // load and is not lost.
      _immediateLoadQueued = false;
      // The next timed refresh is counted from the start of this load, and it is scheduled even if
      // the build below fails.
      scheduleLoadIn(_refreshInterval);
    }
    try {
      T cacheState = createCacheState();
      assert cacheState != null : getClass() + ": Cache state is null";
      _cacheState = cacheState;
    } catch (Exception e) {
      // On failure the previous state is kept and callers keep receiving it.
      LoggerCategory.CONFIG.error(getClass() + ": Could not refresh cache", e);
    }
  }

  /**
   * Schedules a load to occur in the provided `delay`.
   */
  private void scheduleLoadIn(Duration delay) {
    _timedTask.cancel(false);
    // The timed task does not load itself; it goes through queueImmediateLoad so it merges with
    // any pending load and never blocks readers.
    _timedTask = _executor.schedule(() -> queueImmediateLoad(false), delay);
  }

  /**
   * Queues an immediate load.
   *
   * @param isLocal whether or not callers of {@link #getCacheState} should wait for this queued load
   *                (i.e. a local change or flush) rather than keep using the current state
   */
  private void queueImmediateLoad(boolean isLocal) {
    synchronized (_lock) {
      // At most one immediate load is queued at a time; further requests reuse it.
      if (!_immediateLoadQueued) {
        // The pending timed load is dropped because load() schedules a new one.
        _timedTask.cancel(false);
        _immediateTask = _executor.schedule(this::load, Duration.ZERO);
        _immediateLoadQueued = true;
      }
      if (isLocal) {
        // A local request makes readers wait for the queued load, even if it was first queued as
        // non-local.
        _localTask = _immediateTask;
      }
    }
  }

  @FunctionalInterface
  public interface Executor {

    /**
     * The returned Future must support cancel(), which is used whenever a load is rescheduled.
     */
    Future<?> schedule(Runnable runnable, Duration delay);
  }

  private final class CacheListener implements GlobalCacheListener {

    @Override
    public void cacheChanged(final CacheChangeBatch changeBatch) {
      if (determineIfCacheNeedsInvalidation(changeBatch)) {
        // Only local batches make readers wait for the reload.
        queueImmediateLoad(changeBatch.isLocal());
      }
    }

    @Override
    public void flushCaches() {
      queueImmediateLoad(true);
    }

    @Override
    public void resetStatistics() {
    }
  }
}

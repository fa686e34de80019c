/*
 * Keeps one testing-clock state shared across a cluster, while subclasses define what the state
 * is, how it maps to and from a clock time, and how it is stored. start registers the cluster
 * handlers and loads or creates the state, and getCurrentTime converts that state on each read. A
 * time change saves the new state to the database first and then broadcasts a reload message. Each
 * receiver reloads the state from the database on a single-thread scheduler, optionally at an
 * agreed real time, and replies with an ack that the initiator matches to its pending
 * ChangeTimeRequestImpl by request id.
 */
package com.elnovio.pl.plugin.system.internal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.plugin.system.ChangeTimeRequest;
import gw.plugin.system.ITestingClock;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The base implementation of a cluster wide testing clock
 */
abstract class ClusterWideTestingClockBase<T> implements ITestingClock {
    /**
     * Pending requests keyed by request id. Entries expire after the request timeout, so requests
     * whose acks never all arrive do not pile up, and a late ack then finds nothing and is ignored
     * by AckHandler.
     */
    private final Cache<UUID, ChangeTimeRequestImpl> _pendingRequests =
            CacheBuilder.newBuilder()
                    .expireAfterWrite(getChangeTimeRequestTimeoutSeconds(), TimeUnit.SECONDS).build();
    /**
     * Null means the clock is not started. The field is volatile so that other threads see a state
     * set by a reload on the executor thread.
     */
    private volatile T _state;
    private volatile ScheduledExecutorService _executor;
    private final ClusterMessageListener _reloadTimeListener = new ReloadTimeListener();
    private final ClusterMessageHandler _ackHandler = new AckHandler();
    private static final int EXECUTOR_TERMINATION_TIMEOUT_SEC = 300;

    /**
     * Read saved state from the database
     */
    @Nullable
    protected abstract T loadStateFromDatabase(boolean initialization);

    /**
     * newTime is present when a caller sets the time, and empty when start persists a freshly
     * created initial state.
     */
    protected abstract void saveStateToDatabase(T state, OptionalLong newTime);

    @Nonnull
    protected abstract T getInitialState();

    protected abstract T timeToState(long time);

    protected abstract long stateToTime(T state);

    protected abstract void validateChangeTimeRequest(T newState, long newTime);

    @Override
    public final long getCurrentTime() {
        // Reads the volatile field once so that the null check and the conversion use the same
        // state.
        T state = _state;
        if (state == null) {
            throw new IllegalStateException("The plugin is not started");
        }
        return stateToTime(state);
    }

    @Override
    public final void setCurrentTime(long time) {
        // Without clustering the state is saved and applied in place, with no broadcast. With
        // clustering the call blocks until all members ack, and a failure or timeout is rethrown
        // unchecked.
        if (!isClusteringEnabled()) {
            T newState = timeToState(time);
            validateChangeTimeRequest(newState, time);
            saveStateToDatabase(newState, OptionalLong.of(time));
            setState(newState);
        } else {
            try {
                setCurrentTimeAsync(time).waitFor();
            } catch (ExecutionException | TimeoutException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public final ChangeTimeRequest setCurrentTimeAsync(long time) {
        T newState = timeToState(time);
        validateChangeTimeRequest(newState, time);
        var requestId = UUID.randomUUID();
        PLLoggerCategory.PLUGIN.info("{}: Changing time from {} to {}, request id: {}", getName(),
                new Date(getCurrentTime()), new Date(time), requestId);
        // first, save the state itself into the DB; cluster members reload it from there
        saveStateToDatabase(newState, OptionalLong.of(time));
        var clusterChannel = getClusterChannel();
        // Members are told to reload at one shared real time, now plus the configured delay. With
        // no delay, or with clustering off, the message carries 0, meaning reload on receipt.
        // Example: a 10-second delay at real time 1,000,000 ms gives 1,010,000.
        long delaySec = isClusteringEnabled() ? getClusterClockChangeDelaySeconds() : 0;
        var request = new ChangeTimeRequestImpl(clusterChannel, time, delaySec,
                getChangeTimeRequestTimeoutSeconds(), TimeUnit.SECONDS);
        // The request is registered before the message is sent, so an ack that arrives quickly
        // still finds it.
        _pendingRequests.put(requestId, request);
        long realTimeWhenReload = delaySec > 0 ? getRealClock().currentTimeMillis() +
                TimeUnit.SECONDS.toMillis(delaySec) : 0;
        // tell all members that the time was changed so we should reload clocks
        clusterChannel.send(new ReloadTimeMessage(requestId, realTimeWhenReload));
        return request;
    }

    @Override
    public final boolean isClusterWide() {
        return true;
    }

    /**
     * Return a "real clock" which works as usual in the system.
     * Implementations of this plugin, usually, use it to calculate the accurate timestamp
     */
    protected final SystemClock getRealClock() {
        // When the system clock is a CustomizableSystemClock, its underlying real clock is used,
        // so states are computed against real time rather than against the customizable clock
        // itself.
        var currentClock = PLDependencies.getSystemClock();
        return currentClock instanceof CustomizableSystemClock ?
                ((CustomizableSystemClock)currentClock).getRealClock() :
                currentClock;
    }

    /**
     * Log that the clock time was changed
     */
    protected void logTimeChanged(T newState) {
        PLLoggerCategory.PLUGIN.info("Testing clock time set to {}", new Date(stateToTime(newState)));
    }

    @VisibleForTesting
    boolean isClusteringEnabled() {
        return PLConfigParameters.ClusteringEnabled.getValue();
    }

    @VisibleForTesting
    ClusterChannel getClusterChannel() {
        return ServerDependencies.getClusterChannel();
    }

    @VisibleForTesting
    int getClusterClockChangeDelaySeconds() {
        return PLConfigParameters.ClusterClockChangeDelaySeconds.getValue();
    }

    @VisibleForTesting
    int getChangeTimeRequestTimeoutSeconds() {
        // Three times the change delay, with a floor of one second, so the result is at least 3.
        // Example: a delay of 10 gives 30 seconds, and a delay of 0 gives 3.
        return Math.max(getClusterClockChangeDelaySeconds(), 1) * 3;
    }

    @VisibleForTesting
    T getState() {
        return _state;
    }

    @Override
    public final void start() {
        // A non-null state marks the clock as started, so a second start is refused until stop
        // clears it.
        if (_state != null) {
            throw new IllegalStateException("The plugin is already started");
        }
        // The executor must exist before the listener is registered, because the listener
        // schedules reloads on it.
        _executor = createExecutor();
        getClusterChannel().registerMessageHandler(ReloadTimeAck.class, _ackHandler);
        getClusterChannel().registerMessageListener(ReloadTimeMessage.class, _reloadTimeListener);
        T state = loadStateFromDatabase(true);
        // Null means nothing usable is stored, so a fresh initial state is created and persisted
        // with no newTime. AdvancingFullTestingClock, for instance, returns null here on its
        // reference time server so that this server recomputes and saves the offset.
        if (state == null) {
            state = getInitialState();
            saveStateToDatabase(state, OptionalLong.empty());
        }
        _state = state;
    }

    private ScheduledExecutorService createExecutor() {
        var executor = new ScheduledThreadPoolExecutor(1,
                new ThreadFactoryBuilder()
                        .setNameFormat(getName())
                        .setDaemon(true)
                        .build());
        // Reloads still waiting on their delay are dropped at shutdown instead of running after
        // stop.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        executor.setKeepAliveTime(getChangeTimeRequestTimeoutSeconds(), TimeUnit.SECONDS);
        // With a positive keep-alive time, the single worker thread may exit when idle and is
        // recreated on demand. Reloads always run one at a time, in order.
        executor.allowCoreThreadTimeOut(getChangeTimeRequestTimeoutSeconds() > 0);
        return executor;
    }

    private void setState(T newState) {
        _state = newState;
        logTimeChanged(newState);
    }

    @Override
    public final void stop() {
        try {
            // Unregisters first so no new reload gets scheduled, then waits up to 300 seconds for
            // a running reload. The finally block clears the state even if this fails, so
            // getCurrentTime then throws and start may be called again.
            getClusterChannel().unregisterMessageListener(_reloadTimeListener);
            getClusterChannel().unregisterMessageHandler(_ackHandler);
            if (_executor != null) {
                _executor.shutdown();
                try {
                    if (!_executor.awaitTermination(EXECUTOR_TERMINATION_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                        PLLoggerCategory.PLUGIN.warn("{}: Shutdown timed out after {} seconds", getName(),
                                EXECUTOR_TERMINATION_TIMEOUT_SEC);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // shouldn't happen
                    throw new RuntimeException(e);
                }
            }
            _executor = null;
        } finally {
            _state = null;
        }
    }

    private String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Message that is sent to a cluster to inform members that the clock time was changed and they should reload it.
     */
    private static class ReloadTimeMessage implements Serializable {
        private final UUID _requestId;
        /**
         * A real-clock epoch-millisecond instant at which to reload, or 0 to reload at once.
         */
        private final long _realTimeWhenReload;

        private ReloadTimeMessage(UUID requestId, long realTimeWhenReload) {
            _requestId = requestId;
            _realTimeWhenReload = realTimeWhenReload;
        }
    }

    /**
     * The acknowledgement that the cluster member has received {@link ReloadTimeMessage} and reloaded the clock.
     */
    private static class ReloadTimeAck implements Serializable {
        private final UUID _requestId;
        /**
         * False when the member's reload threw.
         */
        private final boolean _success;

        private ReloadTimeAck(UUID requestId, boolean success) {
            _requestId = requestId;
            _success = success;
        }
    }

    /**
     * A listener for {@link ReloadTimeMessage}
     */
    private class ReloadTimeListener implements ClusterMessageListener {
        @Override
        public void receive(Object object, ClusterMember source) {
            var message = (ReloadTimeMessage)object;
            String whenLogMsg = message._realTimeWhenReload != 0 ?
                    "at " + (new Date(message._realTimeWhenReload)).toString() : "right now";
            PLLoggerCategory.PLUGIN.info("{}: Received a request {} to change clock time {}, initiator: {}",
                    getName(), message._requestId,  whenLogMsg, source.getServerId());
            long delay = getDelay(message);
            // A negative delay means the agreed time has already passed, for example because the
            // message arrived late. The scheduler runs such a task at once.
            if (delay < 0) {
                PLLoggerCategory.PLUGIN.warn("{}: {} is in the past, the request will be processed right now",
                        getName(), new Date(message._realTimeWhenReload));
            }
            _executor.schedule(() -> handleChangeTimeRequest(message._requestId, source), delay,
                    TimeUnit.MILLISECONDS);
        }

        private long getDelay(ReloadTimeMessage message) {
            if (message._realTimeWhenReload == 0) {
                return 0;
            } else {
                return message._realTimeWhenReload - getRealClock().currentTimeMillis();
            }
        }

        private void handleChangeTimeRequest(UUID requestId, ClusterMember initiator) {
            Throwable throwable = null;
            try {
                // The state is always reloaded from the database, which the initiator wrote before
                // broadcasting. requireNonNull turns missing state into a failure that is reported
                // through a negative ack.
                T newState = Objects.requireNonNull(loadStateFromDatabase(false));
                setState(newState);
            } catch (Throwable t) {
                throwable = t;
                throw t;
            } finally {
                // The ack is sent in finally so that the initiator hears back whether or not the
                // reload succeeded, and its success flag reflects whether an exception was caught.
                // If the reload failed, its exception propagates after finally, with any ack-send
                // failure attached as suppressed.
                try {
                    // make sure that the initiator always receive acknowledgement
                    getClusterChannel().call(new ReloadTimeAck(requestId, throwable == null), initiator);
                } catch (Throwable t) {
                    if (throwable == null) {
                        // unchecked? just throw it
                        Throwables.throwIfUnchecked(t);
                        // checked exception from call(..): wrap it
                        throw new RuntimeException(t);
                    } else {
                        // if both reloading and sending ack failed then add the latter exception
                        // as *suppressed* exception
                        throwable.addSuppressed(t);
                    }
                }
            }
        }
    }

    /**
     * Handles acknowledgement of receiving the reload time message
     */
    private class AckHandler implements ClusterMessageHandler {
        @Override
        public Object handle(Object object, ClusterMember source) throws Exception {
            var ack = (ReloadTimeAck)object;
            PLLoggerCategory.PLUGIN.trace("{}: Received acknowledgement of changing time: {} from: {}",
                    getName(), ack._requestId, source.getServerId());

            // Acks whose id is not in the cache, because the entry expired, was already
            // invalidated or was never created on this server, are only logged.
            var request = _pendingRequests.getIfPresent(ack._requestId);
            if (request != null) {
                request.ackRequest(source, ack._success);
                if (request.areAllAcksReceived()) {
                    PLLoggerCategory.PLUGIN.trace("{}: All acknowledgement of changing time: {} were received",
                            getName(), ack._requestId);
                    // we don't need the request anymore
                    _pendingRequests.invalidate(ack._requestId);
                }
            } else {
                // Seems like this ack is for a request that has expired already on this server
                PLLoggerCategory.PLUGIN.trace("{}: Received acknowledgement, but request not found, id: {}. Ignore it.",
                        getName(), ack._requestId);
            }

            return null;
        }
    }
}

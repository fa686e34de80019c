/*
 * Tracks one clock-change request across cluster members. The constructor snapshots the channel's
 * members as the set that must acknowledge, each ackRequest call removes one member, and a
 * CompletableFuture settles once every member has answered or as soon as one reports failure. A
 * Stopwatch measures processing time from construction until completion and drives both the
 * timeout check and the bounded wait in waitFor. The request succeeds only if every ack is
 * positive and membership at the last ack matches the snapshot.
 */
package com.elnovio.pl.plugin.system.internal;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;

import gw.plugin.system.ChangeTimeRequest;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The implementation of the {@link ChangeTimeRequest}
 */
public class ChangeTimeRequestImpl implements ChangeTimeRequest {
    private final ClusterChannel _clusterChannel;
    private final long _requestedClockTime;
    private final long _estimatedProcessingTime;
    private final Stopwatch _stopwatch = Stopwatch.createUnstarted();
    private final long _requestTimeout;
    private final TimeUnit _timeUnit;

    /**
     * _initialMembers is the immutable snapshot compared with current membership at the last ack;
     * _pendingMembers shrinks as acks arrive, while _pendingMembersCnt counts down separately so
     * areAllAcksReceived can read it without locking.
     */
    private final Set<ClusterMember> _initialMembers;
    private final Set<ClusterMember> _pendingMembers;
    private final AtomicInteger _pendingMembersCnt;
    private final CompletableFuture<?> _future;

    public ChangeTimeRequestImpl(ClusterChannel clusterChannel, long requestedClockTime,
                                 long estimatedProcessingTime, long requestTimeout, TimeUnit timeUnit) {
        this(clusterChannel, requestedClockTime, estimatedProcessingTime, requestTimeout, timeUnit,
                false);
    }

    /**
     * With completed true the pending set is empty, so the future completes at once and the
     * stopwatch never starts, leaving elapsed time at 0. The same happens when the channel reports
     * no members.
     */
    private ChangeTimeRequestImpl(ClusterChannel clusterChannel, long requestedClockTime,
                                 long estimatedProcessingTime, long requestTimeout, TimeUnit timeUnit, boolean completed) {
        this._future = new CompletableFuture<>();
        this._clusterChannel = clusterChannel;
        this._requestedClockTime = requestedClockTime;
        this._estimatedProcessingTime = estimatedProcessingTime;
        this._requestTimeout = requestTimeout;
        this._timeUnit = timeUnit;
        _initialMembers = ImmutableSet.copyOf(_clusterChannel.getMembers());
        _pendingMembers = completed ? Collections.emptySet() : Sets.newConcurrentHashSet(_initialMembers);
        _pendingMembersCnt = new AtomicInteger(_pendingMembers.size());
        if (_pendingMembers.isEmpty()) {
            _future.complete(null);
        } else {
            _stopwatch.start();
        }
    }

    /**
     * Creates an instance of an already completed
     * {@link ChangeTimeRequestImpl} request
     */
    public static ChangeTimeRequestImpl completed(ClusterChannel clusterChannel, long requestedClockTime) {
        return new ChangeTimeRequestImpl(clusterChannel, requestedClockTime,
                0, 0, TimeUnit.MILLISECONDS, true);
    }

    /**
     * Synchronized so that the removal, the failure completion and the count-down happen as one
     * step per ack. A duplicate ack, or one from a member outside the snapshot, is dropped by the
     * remove check, so the count falls once per member. Example with members A, B, C: A succeeds
     * (count 2), B fails (the future fails at once, count 1), C succeeds (count 0, but the future
     * is already done, so nothing else changes).
     */
    public synchronized void ackRequest(ClusterMember member, boolean success) {
        var removed = _pendingMembers.remove(member);
        if (!removed) return;
        if (!success) {
            if (_stopwatch.isRunning()) _stopwatch.stop();
            _future.completeExceptionally(new IllegalStateException("Server '" + member.getServerId() +
                    "' failed to change the time"));
        }
        boolean allAcksReceived = _pendingMembersCnt.decrementAndGet() == 0;
        if (allAcksReceived && !_future.isDone()) {
            var actualMembers = ImmutableSet.copyOf(_clusterChannel.getMembers());
            if (_stopwatch.isRunning()) _stopwatch.stop();
            // Even when every ack succeeded, a member joining or leaving during processing fails
            // the request, because the snapshot no longer matches.
            if (Objects.equals(actualMembers, _initialMembers)) {
                _future.complete(null);
            } else {
                _future.completeExceptionally(new IllegalStateException("Cluster View was changed " +
                        "during the request processing"));
            }
        }
    }

    public boolean areAllAcksReceived() {
        return _pendingMembersCnt.get() == 0;
    }

    @Override
    public boolean isDone() {
        return _future.isDone();
    }

    @Override
    public boolean isTimedOut() {
        return getElapsedProcessingTime() > _requestTimeout;
    }

    @Override
    public void waitFor() throws TimeoutException, ExecutionException {
        try {
            // Waits only for what remains of the timeout. With a 30-second timeout and 12 seconds
            // elapsed it waits 18; once past the timeout it waits 0, so an unfinished future
            // throws TimeoutException at once. A failed ack surfaces here as an
            // ExecutionException.
            var remainingTime = Math.max(0, _requestTimeout - getElapsedProcessingTime());
            _future.get(remainingTime, _timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // shouldn't happen
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getEstimatedProcessingTime() {
        return _estimatedProcessingTime;
    }

    @Override
    public long getElapsedProcessingTime() {
        return _stopwatch.elapsed(_timeUnit);
    }

    @Override
    public TimeUnit getTimeUnit() {
        return _timeUnit;
    }

    @Override
    public long getRequestedClockTime() {
        return _requestedClockTime;
    }
}

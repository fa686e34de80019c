package com.elnovio.pl.system.integration.messaging.dispatch.lease;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.lease.LeaseInfo;

import gw.pl.logging.LoggerCategory;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * An event that keeps this node in sync with the lease status for local
 * destinations.
 */
public final class LeaseEvent {
  /**
   * Several events are in flight at once, so the uuid is logged to tie a barrier's release to its
   * event.
   */
  private final static Logger log = LoggerCategory.MESSAGING_LEASE;


  /**
   * AVAILABLE and AVAILABLE_FOR_SELECTION are the only types refused once a planned shutdown is
   * scheduled; every other type uses the no-argument constructor and is allowed.
   */
  public static enum LeaseChangeType {
    /**
     * Indicates a lease is now available, but not yet eligible to be started up on this node.
     */
    AVAILABLE(false),

    /**
     * Indicates a lease is now available, and is eligible for grabbing by this node.
     */
    AVAILABLE_FOR_SELECTION(false),

    /**
     * Indicates the lease is being transferred from the previous owner to this node.
     */
    TRANSFER,
    /**
     * Indicates the lease is about to be expired.
     */
    EXPIRE,
    /**
     * Indicates this lessee is about to be started/re-started
     */
    STARTING,
    /**
     * Indicates the lessee is running.
     */
    STARTED,
    /**
     * Indicates the lessee is being stopped on this node.
     */
    STOPPING,

    /**
     * Indicates the server is about to shutdown.
     */
    SHUTDOWN,


    /**
     * Indicates this lease is no longer running/owned by any server.
     */
    TERMINATE,

    /**
     * Synchronization event; the emitter can wait until it has been released.
     */
    BARRIER,
    PREPARE_FOR_PLANNED_SHUTDOWN,
    RECOVER;

    private final boolean _allowedIfPlannedShutdownScheduled;

    LeaseChangeType(boolean allowedIfPlannedShutdownScheduled) {
      _allowedIfPlannedShutdownScheduled = allowedIfPlannedShutdownScheduled;
    }

    LeaseChangeType() {
      this(true);
    }

    /**
     * Determines if the given lease change type can be enqueued after planned shutdown is initiated
     */
    public boolean isAllowedIfPlannedShutdownScheduled() {
      return _allowedIfPlannedShutdownScheduled;
    }
  }

  private final String _serverId;
  private final LeaseChangeType _type;
  // A single event may represent more than one lease
  private final List<LeaseInfo> _leaseInfoList;

  // Only set for barrier events
  private final CountDownLatch _barrier;
  /**
   * Random per instance, so two events built from identical arguments still carry different ids
   * and hashes.
   */
  private final UUID _uuid = UUID.randomUUID();
  private final Object _message;


  /**
   * Change events never carry a barrier or message, so message() and waitForBarrier() return null
   * at once for them.
   */
  private LeaseEvent(String serverId, LeaseChangeType type, List<LeaseInfo> leaseInfoList) {
    _type = Preconditions.checkNotNull(type);
    _serverId = serverId;
    _leaseInfoList = leaseInfoList;
    _barrier = null;
    _message = null;
  }

  /**
   * Barrier events always use this server's id and carry no leases, whatever owner or type the
   * builder held. The latch count of 1 means a single release() frees all waiters.
   */
  private LeaseEvent(Object msg) {
    _type = LeaseChangeType.BARRIER;
    _serverId = PLDependencies.getEnvironment().getServerId();
    _barrier = new CountDownLatch(1);
    _message = msg;
    _leaseInfoList = Collections.emptyList();
  }

  /**
   * Identifier for the lease event.
   */
  public UUID uuid() {
    return _uuid;
  }

  /**
   * The server id this event belongs to.
   */
  public String owner() {
    return _serverId;
  }

  public LeaseChangeType type() {
    return _type;
  }

  public LeaseInfo lease() {
    // Throws if the event holds no lease or more than one; barrier events always hold none, so
    // this fails for them.
    return Iterables.getOnlyElement(_leaseInfoList);
  }

  /**
   * Returns the list of leases that this event references.
   */
  public List<LeaseInfo> leaseList() {
    return _leaseInfoList;
  }

  /**
   * Returns the message that was sent along with this event, waiting for the barrier first.
   */
  public Object message() {
    // Blocks with no timeout until release() is called when this is a barrier event.
    return waitForBarrier();
  }

  /**
   * Releases the barrier, if any, so that waiting threads can continue.
   */
  public void release() {
    // Further calls after the first only log again; the latch stays open.
    if (_barrier != null) {
      log.debug("{}------------------ {} ------------------", _uuid, _message != null ? _message : "");
      _barrier.countDown();
    }
  }

  public Object waitForBarrier() {
    if (_barrier != null) {
      // An interrupt does not end the wait; the thread's interrupt status is restored after the
      // latch opens.
      Uninterruptibles.awaitUninterruptibly(_barrier);
    }
    return _message;
  }

  public Pair<Boolean, Object> waitForBarrier(long timeout, TimeUnit unit) {
    final boolean ok;
    if (_barrier != null) {
      ok = Uninterruptibles.awaitUninterruptibly(_barrier, timeout, unit);
    } else {
      // A non-barrier event reports false at once rather than waiting, the same result as a
      // timed-out barrier.
      ok = false;
    }
    return new Pair<>(ok, _message);
  }

  /**
   * Creates a builder for change events and barriers.
   */
  public static final EventBuilder createChangeEvent() {
    return new EventBuilder();
  }

  public static class EventBuilder {
    private String _owner;
    private LeaseChangeType _changeType;
    private List<LeaseInfo> _leaseInfoList = new ArrayList<>();
    private Object _msg = null;

    public EventBuilder withOwner(String owner) {
      _owner = owner;
      return this;
    }

    public EventBuilder withType(LeaseChangeType type) {
      _changeType = type;
      return this;
    }

    public EventBuilder withLeaseInfo(LeaseInfo leaseInfo) {
      // Null entries are accepted here but make build() throw, because the immutable copy rejects
      // nulls.
      _leaseInfoList.add(leaseInfo);
      return this;
    }

    public EventBuilder withLeaseInfoList(List<LeaseInfo> leaseInfoList) {
      // A null list throws NullPointerException here.
      _leaseInfoList.addAll(leaseInfoList);
      return this;
    }

    public LeaseEvent createBarrier(Object msg) {
      _msg = msg;
      return new LeaseEvent(_msg);
    }

    public LeaseEvent build() {
      // The list is copied, so adding leases to the builder afterwards does not change the built
      // event. A missing type throws NullPointerException.
      return new LeaseEvent(_owner, _changeType, ImmutableList.copyOf(_leaseInfoList));
    }

  }

  @Override
  public int hashCode() {
    // equals is not overridden, so events compare by identity; including the random uuid keeps the
    // hash consistent with that.
    return Objects.hashCode(_uuid, _serverId, _type);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .omitNullValues()
      .add("type", _type)
      .add("serverId", _serverId)
      .add("leaseInfoList", _leaseInfoList)
      .add("uuid", _uuid)
      .toString();
  }
}

/*
 * Manages cluster leases kept in the database, so that nodes can create, acquire, renew, hand over
 * and end named leases. Most single-lease operations run their body inside a service transaction
 * through transaction(). Row work goes to _active for live leases and to _history for termination
 * records. After a successful commit, _producer either broadcasts LeasesAvailable or sends a
 * request to the current owner. Acquiring with auto-renew schedules a RenewTask on a one-thread
 * executor, tracked in _renewTaskMap. Each operation that ends or hands over a lease first cancels
 * that task through clearAutoRenew. Failover and load-balancing managers can each be started once
 * and are torn down in shutdown().
 */
package com.elnovio.pl.system.lease.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.Futures;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.lease.FailoverHandler;
import com.elnovio.pl.system.lease.LeaseAwareComponentInfoFactory;
import com.elnovio.pl.system.lease.LeaseHistoryInfo;
import com.elnovio.pl.system.lease.LeaseHistoryInfoBuilder;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseIdBuilder;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseInfoBuilder;
import com.elnovio.pl.system.lease.LeaseMgrConfig;
import com.elnovio.pl.system.lease.LeaseMgrInternal;
import com.elnovio.pl.system.lease.LeaseMgrListener;
import com.elnovio.pl.system.lease.LeaseMgrMessage;
import com.elnovio.pl.system.lease.LeaseUtil;
import com.elnovio.pl.system.lease.LoadBalancingHandler;
import com.elnovio.pl.system.lease.LoadBalancingManager;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.util.SystemClock;

import entity.KeyableBean;
import entity.Lease;
import entity.LeaseHistory;

import gw.api.profiler.ProfilerTag;
import gw.api.system.PLLoggerCategory;
import gw.api.system.cluster.ComponentInfo;
import gw.entity.IEntityType;
import gw.lang.Blob;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.apache.commons.lang.SerializationException;
import org.slf4j.Logger;

import typekey.LeaseTerminationReason;

/**
 * DB implementation of the LeaseMgr with messaging for updates.
 */
@SuppressWarnings("unchecked")
public class DBLeaseMgrImpl<
    L extends Lease & KeyableBean,
    H extends LeaseHistory & KeyableBean,
    M extends LeaseMgrMessage>
    implements LeaseMgrInternal {

    // Adapts a body that returns a value to GWRunnable, so the value can be read
    // after the #transaction(GWRunnableWithResult) call
    private abstract static class GWRunnableWithResult<T> implements GWRunnable {
        /**
         * Written by run() when the transaction executes the body and read through get() once
         * transaction() has returned; it stays null until invoke() completes.
         */
        private T _result;

        @Override
        public final void run() throws Exception {
            // SystemServiceTransaction only knows GWRunnable, so the body's value is parked here
            // instead of being returned.
            _result = invoke();
        }

        public abstract T invoke();

        public T get() {
            return _result;
        }
    }

    /**
     * Reads and writes live lease rows; it receives this manager and _leaseInfoTransform so it can
     * hand back LeaseInfo values itself.
     */
    private final DBActiveImpl<L>          _active;
    /**
     * Reads and writes termination records; every end-of-lease path in this class adds one row
     * here when its change succeeds.
     */
    private final DBHistoryImpl<H>         _history;
    /**
     * Sends cluster messages (broadcasts and per-owner sends), reports exceptions and holds the
     * registered listeners.
     */
    private final DBMessageProducer<M>     _producer;
    /**
     * One thread runs the RenewTask of every auto-renewed lease, so renewals of different leases
     * happen one after another, never in parallel.
     */
    private final ScheduledExecutorService _renewExecutor;
    /**
     * Entries are added by scheduleAutoRenew, removed by clearAutoRenew only when cancel succeeds,
     * and all dropped in shutdown(); the synchronized wrapper makes each single map call atomic
     * across the caller and renewal threads.
     */
    private final Map<LeaseId, ScheduledFuture<?>> _renewTaskMap = Collections.synchronizedMap(new HashMap<>());
    private final Logger                   _logger;
    /**
     * Owner identity of this node, used when acquiring, in isValid(LeaseId) and in the
     * owner-filtered queries.
     */
    private final String                   _serverId;
    /**
     * May be null; getSystemClock then falls back to the platform clock.
     */
    private final SystemClock              _systemClock;
    
    private final LeaseMgrConfig _lmConfig;

    /**
     * Null-tolerant converter handed to DBActiveImpl: a null entity maps to null instead of
     * failing inside leaseToInfo.
     */
    private final Function<L, LeaseInfo> _leaseInfoTransform = new Function<L, LeaseInfo>() {

        public LeaseInfo apply(L leaseObj) {
            LeaseInfo result = null;
            if (leaseObj != null) {
                result = leaseToInfo(leaseObj);
            }
            return result;
        }
    };

    /**
     * Same null-tolerant conversion for history rows, handed to DBHistoryImpl.
     */
    private final Function<H, LeaseHistoryInfo>  _historyInfoTransform = new Function<H, LeaseHistoryInfo>() {

        public LeaseHistoryInfo apply(H leaseHistoryObj) {
            LeaseHistoryInfo result = null;
            if (leaseHistoryObj != null) {
                result = leaseHistoryToInfo(leaseHistoryObj);
            }
            return result;
        }
    };

    /**
     * Volatile so that a manager set or cleared on one thread is seen on others; null means not
     * started yet or already shut down.
     */
    private volatile FailoverManagerImpl       _failoverManager;
    private volatile LoadBalancingManagerImpl  _loadBalancingManager;

    /**
     * Builds the renewal executor and the three collaborators up front; init() adds nothing. The
     * lease type's relative name names the renewal threads and the producer channel.
     */
    public DBLeaseMgrImpl(String serverId,
                          IEntityType leaseType,
                          IEntityType leaseHistoryType,
                          Class<M> msgType,
                          Logger logger,
                          ClusterChannel clusterChannel,
                          LeaseMgrConfig config,
                          SystemClock systemClock) {
        _serverId = serverId;
        _logger = logger;
        _lmConfig = config;
        _systemClock = systemClock;

        // A pool of size one, so a slow renewal delays the renewals of all other leases.
        _renewExecutor = LeaseUtil.newScheduledThreadPool(1, leaseType.getRelativeName() + "Renew-%d");

        _active = new DBActiveImpl((LeaseMgrInternal) this, leaseType, _leaseInfoTransform);
        _history = new DBHistoryImpl(leaseHistoryType, _historyInfoTransform);
        _producer = new DBMessageProducer(this, leaseType.getRelativeName(), msgType, clusterChannel);
    }

    @VisibleForTesting
    public DBMessageProducer<M>   getProducer()     { return _producer; }

    @VisibleForTesting
    public DBHistoryImpl<H>       getHistoryController() { return _history; }

    /**
     * Only logs; all the work needed to operate is already done in the constructor.
     */
    @Override
    public void init() {
        _logger.trace("****** Initializing Lease Manager instance {}{}", getClass().getSimpleName(), hashCode());

    }

    @Override
    public void shutdown() {
        // Order of teardown: failover manager, message producer, load-balancing manager, then the
        // renewal executor. Each manager field is nulled, so start* may be called again after
        // shutdown.
        _logger.trace("****** Shutdown Lease Manager instance {}{}", getClass().getSimpleName(), hashCode());

        if (_failoverManager != null) {
            _failoverManager.shutdown();
            _failoverManager = null;
        }

        _producer.shutdown();

        if (_loadBalancingManager != null) {
            _loadBalancingManager.shutdown();
            _loadBalancingManager = null;
        }

        LeaseUtil.stopExecutor(_renewExecutor, "Lease manager renewal thread", _logger, _lmConfig);

        // Drops the futures of tasks the stopped executor will no longer run, so
        // isAutoRenewScheduledOnThisServer reports false for every lease afterwards.
        _renewTaskMap.clear();
    }

    @Override
    public void registerListener(LeaseMgrListener listener) {
        _producer.registerListener(listener);
    }

    @Override
    public void startFailoverManager( FailoverHandler handler ) {
        // Only one failover manager per lease manager until shutdown() clears the field; a second
        // start throws IllegalStateException.
        if (_failoverManager != null) {
            throw new IllegalStateException("Failover manager already started");
        }
        _failoverManager = new FailoverManagerImpl(this, _active.getLeaseType().getRelativeName(), handler);
        _failoverManager.start();
    }

    @Override
    public void startLoadBalancingManager( LoadBalancingHandler handler ) {
        // Same one-instance rule as the failover manager.
        if (_loadBalancingManager != null) {
            throw new IllegalStateException("Load balancing manager already started");
        }
        _loadBalancingManager = new LoadBalancingManagerImpl(
            this, _active.getLeaseType().getRelativeName(), handler
        );
        _loadBalancingManager.start();
    }

    @Override
    public LoadBalancingManager getLoadBalancingManager() {
      // Reads the volatile field once, so the null check and the returned value cannot disagree if
      // shutdown() clears it in between.
      LoadBalancingManager m = _loadBalancingManager;
      if (m == null) {
        throw new IllegalStateException("Load balancing manager is not started");
      }
      return m;
    }

    @Override
    public void unregisterListener(LeaseMgrListener listener) {
        _producer.unregisterListener(listener);
    }

    @Override
    public LeaseId createLease(final String leaseName, boolean exclusive) {
        // Non-exclusive leases or exclusive ones created with no initial arguments go through the
        // three-argument form with null args.
        return createLease(leaseName, exclusive, null);
    }

    @Override
    public LeaseId createLease (
      final String leaseName,
      final boolean exclusive,
      final Serializable initialArgs
    ) {
        // Returns the new id, or null when an exclusive lease already exists under the name or the
        // insert hits a duplicate key; other runtime failures propagate to the caller.
        _logger.trace("****** createLease( {} )", leaseName );
        LeaseId leaseId = null;
        try {
            leaseId = transaction(new GWRunnableWithResult<LeaseId>() {
                @Override
                public LeaseId invoke() {

                    // The check for existing leases and the insert share one transaction, so a
                    // null here leaves nothing written.
                    if (exclusive) {
                        List<LeaseId> existingLeases = _active.getLeaseIdsForName(leaseName);
                        if (!existingLeases.isEmpty()) {
                            // FAIL: Exclusive lease specified but there are leases already
                            return null;
                        }
                    }

                    L leaseObj = _active.createLease(leaseName, exclusive, initialArgs, null);
                    return leaseToId(leaseObj);
                }
            });
        } catch (RuntimeException ex) {
            // Searches the whole cause chain because transaction() wraps TransactionException in a
            // RuntimeException, so the duplicate-key error can sit several levels deep.
            DBDuplicateKeyException exDupKey = ExceptionUtil.findExceptionOfTypeInCausalityChain(
               DBDuplicateKeyException.class, ex);
            if (exDupKey == null) {
               // Not a duplicate issue, bubble up the exception.
               throw ex;
            }
            // The duplicate case is swallowed: leaseId stays null and the method reports failure
            // like the exclusive case.
            PLLoggerCategory.SERVER.trace("Duplicate lease attempt : {}", leaseName);
        }

        // The broadcast comes after the transaction has returned, so other nodes are told only
        // about a lease that was actually committed.
        if (leaseId != null) {
            _producer.broadcast(LeaseMgrMessage.Action.LeasesAvailable);
        } else {
            _logger.trace("****** createLease( {} ) was not successful", leaseName);
        }

        return leaseId;
    }

    @Override
    public LeaseInfo acquireLease(LeaseId leaseId) {
        return acquireLease(leaseId, false);
    }

    /**
     * Succeeds when _active assigns the lease to _serverId. Renewal is scheduled only after the
     * transaction returns and only on success. A scheduling failure is reported through the
     * producer, but the acquired lease is still returned.
     */
    @Override
    public LeaseInfo acquireLease(final LeaseId leaseId, final boolean autoRenew) {
        _logger.trace("****** acquireLease( {}, owner = {} )", leaseId, _serverId);
        LeaseInfo leaseInfo = transaction(new GWRunnableWithResult<LeaseInfo>() {
            @Override
            public LeaseInfo invoke() {
                LeaseInfo leaseInfo = null;
                L acquiredLease = _active.acquireLease(leaseId, _serverId);
                if (acquiredLease != null) {
                    leaseInfo = leaseToInfo(acquiredLease);
                }
                return leaseInfo;
            }
        });
        // autoRenew false, or a failed acquire, leaves _renewTaskMap untouched.
        if (leaseInfo != null && autoRenew) {
            try {
                scheduleAutoRenew(leaseId);
            } catch (Exception ex) {
                _producer.notifyException("Scheduling auto-renewal for " + leaseId + " failed.", ex);
            }
        }

        if (leaseInfo == null) {
            _logger.trace("****** acquireLease( {} ) was not successful", leaseId);
        }
        return leaseInfo;
    }

    @Override
    public boolean renewLease(final LeaseId leaseId) {
        // True when _active returns a renewed entity, false when it returns null; RenewTask calls
        // this on the renewal thread.
        _logger.trace("****** renewLease( {} )", leaseId);
        Boolean result = transaction(new GWRunnableWithResult<Boolean>() {
            @Override
            public Boolean invoke() {
                L renewedLease = _active.renewLease(leaseId);
                return renewedLease != null;
            }
        });
        return result.booleanValue();
    }

    @Override
    public boolean expireLease(LeaseId leaseId, LeaseTerminationReason reason) {
        // The Throwable and String overloads differ only in the message stored in the history
        // record: a stack trace, the given text, or null here.
        return expireLeaseImpl(leaseId, reason, null, false);
    }

    @Override
    public boolean expireLease(LeaseId leaseId, LeaseTerminationReason reason, Throwable t) {
        return expireLeaseImpl(leaseId, reason, Throwables.getStackTraceAsString(t), false);
    }

    @Override
    public boolean expireLease(LeaseId leaseId, LeaseTerminationReason reason, String reasonMsg) {
        return expireLeaseImpl(leaseId, reason, reasonMsg, false);
    }

    @Override
    public boolean forceExpireLease(LeaseId leaseId, LeaseTerminationReason reason, String reasonMsg) {
        return expireLeaseImpl(leaseId, reason, reasonMsg, true);
    }

    /**
     * Cancels auto-renew first, then in one transaction reads the row, asks _active to expire it
     * (force passed through) and, on success, records history linked to the replacement lease.
     * After commit it broadcasts LeasesAvailable. Returns false, with a warning, for a missing
     * lease or a refused expiry.
     */
    private boolean expireLeaseImpl(final LeaseId leaseId, final LeaseTerminationReason reason, final String reasonMsg, final boolean force) {
        _logger.trace("****** expireLease( {}, reason = {} )", leaseId, reason );
        // The cancellation is not undone when the transaction later fails; the catch below only
        // logs that case before rethrowing.
        boolean resetAutoRenew = clearAutoRenew(leaseId);
        boolean succeeded;
        try {
            succeeded = transaction(new GWRunnableWithResult<Boolean>() {
                @Override
                public Boolean invoke() {
                    // Taken before the update, so the history record's termination time is the
                    // start of this attempt.
                    long expiration = currentTimeMillis();

                    L leaseObj = _active.getLeaseInfo(leaseId);
                    if (leaseObj == null) {
                        _logger.warn("Attempt to expire non-existent lease {} reason {}",
                            leaseId, reason );
                        return false ;
                    }

                    // A non-null result is the replacement lease; its unique id is stored in the
                    // history record, so the history row points to the lease that took over.
                    L replacementLease = _active.expireLease(leaseObj, force);
                    if (replacementLease != null) {
                        _history.createRecord (
                            leaseToInfo(leaseObj), expiration, reason, reasonMsg, replacementLease.getUniqueId());
                        return true;
                    }

                    _logger.warn("Unable to expire lease {} owned by {} reason {}",
                         leaseId, leaseObj.getLeaseOwner(), reason);
                    return false;
                }
            }).booleanValue();
        } catch (RuntimeException ex) {
            if (resetAutoRenew) {
                _logger.warn("Auto-renew cancelled for {} even though expireLease() failed.", leaseId, ex);
            }
            throw ex;
        }
        if (succeeded) {
            _producer.broadcast(LeaseMgrMessage.Action.LeasesAvailable);
        }
        return succeeded;
    }

    @Override
    public boolean finishLease(LeaseId leaseId, LeaseTerminationReason reason) {
        return finishLeaseImpl(leaseId, reason, null);
    }

    @Override
    public boolean finishLease(LeaseId leaseId, LeaseTerminationReason reason, Throwable t) {
        return finishLeaseImpl(leaseId, reason, Throwables.getStackTraceAsString(t));
    }

    @Override
    public boolean finishLease(LeaseId leaseId, LeaseTerminationReason reason, String reasonMsg) {
        return finishLeaseImpl(leaseId, reason, reasonMsg);
    }

    /**
     * Like expireLeaseImpl but deletes the row (non-forced) instead of replacing it. The history
     * record therefore carries no replacement id, and no LeasesAvailable broadcast follows.
     */
    private boolean finishLeaseImpl(final LeaseId leaseId, final LeaseTerminationReason reason, final String reasonMsg) {
        _logger.trace("****** finishLease( {}, reason = {} )", leaseId, reason );
        boolean resetAutoRenew = clearAutoRenew(leaseId);
        try {
            return transaction(new GWRunnableWithResult<Boolean>() {
                @Override
                public Boolean invoke() {
                    long expiration = currentTimeMillis();

                    L leaseObj = _active.getLeaseInfo(leaseId);
                    if (leaseObj == null) {
                        _logger.warn("Attempt to finish non-existent lease {} reason {}",
                            leaseId, reason );
                        return false;
                    }

                    // When a lease is all done we no longer have a id for the next lease
                    boolean deleted = _active.deleteLease(leaseObj, false);
                    // History is written only when the delete reports success, inside the same
                    // transaction, so both commit or neither does.
                    if (deleted) {
                        _history.createRecord(
                            leaseToInfo(leaseObj), expiration, reason, reasonMsg, null);
                    }
                    return deleted;
                }
            }).booleanValue();
        } catch (RuntimeException ex) {
            if (resetAutoRenew) {
                _logger.warn("Auto-renew cancelled for {} even though finishLease() failed.", leaseId, ex);
            }
            throw ex;
        }
    }

    @Override
    public boolean transferLease(final LeaseId leaseId) {
        _logger.trace("****** transferLease( {} )", leaseId );
        // With no explicit target, transferImpl falls back to the transfer target stored on the
        // lease.
        return transferImpl(leaseId, null);
    }

    @Override
    public boolean transferLease(final LeaseId leaseId, final String targetOwner) {
        _logger.trace("****** transferLease( {}, targetOwner = {} )", leaseId, targetOwner );
        return transferImpl(leaseId, targetOwner);
    }

    /**
     * For example, transferLease(id) on a lease whose stored target is B writes a TC_TRANSFER
     * history record "Transferred to B as <new id>" that links the new id. It then broadcasts
     * after commit. A missing lease returns false with a warning.
     */
    private boolean transferImpl(final LeaseId leaseId, @Nullable final String targetOwner) {
        boolean resetAutoRenew = clearAutoRenew(leaseId);
        boolean succeeded;
        try {
            succeeded = transaction(new GWRunnableWithResult<Boolean>() {
                @Override
                public Boolean invoke() {
                    long expiration = currentTimeMillis();

                    L leaseObj = _active.getLeaseInfo(leaseId);
                    if (leaseObj == null) {
                        _logger.warn("Attempt to transfer non-existent lease {}", leaseId );
                        return false;
                    }

                    // The explicit argument wins over the stored target; if neither is set, null
                    // is passed on to _active.transferLease.
                    String targetOwnerFinal = (targetOwner != null) ? targetOwner : leaseObj.getTransferTarget();
                    L transferredLeaseObj = _active.transferLease(leaseObj, targetOwnerFinal);
                    if (transferredLeaseObj != null) {
                        // The history record describes the old lease (leaseObj as read before the
                        // transfer) and links the new unique id as its replacement.
                        _history.createRecord(leaseToInfo(leaseObj), expiration,
                            LeaseTerminationReason.TC_TRANSFER.get(),
                            "Transferred to " + targetOwnerFinal +  " as " + transferredLeaseObj.getUniqueId(),
                            transferredLeaseObj.getUniqueId());
                    }
                    return transferredLeaseObj != null;
                }
            }).booleanValue();
        } catch (RuntimeException ex) {
            if (resetAutoRenew) {
                _logger.warn("Auto-renew cancelled for {} even though transferLease() failed.", leaseId, ex);
            }
            throw ex;
        }
        if (succeeded) {
            _producer.broadcast(LeaseMgrMessage.Action.LeasesAvailable);
        }
        return succeeded;
    }

    @Override
    public Optional<Future<Boolean>> requestTransfer(final LeaseId leaseId, final String targetOwner) {
        _logger.trace("****** requestTransfer( {}, targetOwner = {} )", leaseId, targetOwner );
        // A one-element array lets the anonymous body hand the owner out, since captured locals
        // must be effectively final.
        final String[] leaseOwner = new String[1];
        boolean requestSuccessful = transaction(new GWRunnableWithResult<Boolean>() {
            @Override
            public Boolean invoke() {
                // Only records the request in the database; the owner is read in the same
                // transaction so the message below goes to whoever held the lease at commit.
                boolean transferRecorded = _active.requestTransfer(leaseId, targetOwner);
                _logger.trace("Transfer request for {} with target {} returning {}",
                    leaseId, targetOwner, transferRecorded);
                if (transferRecorded) {
                    LeaseInfo leaseInfo = getActiveLeaseInfoInternal(leaseId);
                    leaseOwner[0] = leaseInfo.getOwner();
                }
                return transferRecorded;
            }
        }).booleanValue();
        // Absent means _active did not record the request and no message is sent.
        if (!requestSuccessful) {
            return Optional.absent();
        }

        // If the call was successful, send a message to the current owner. The result
        // is already known here, so return an already resolved future.
        _producer.asyncSend(leaseOwner[0], LeaseMgrMessage.Action.RequestTransfer);
        // The future is complete with true from the start; it tells only that the request was
        // stored, not that the owner acted on it.
        return Optional.of((Future<Boolean>)Futures.immediateFuture(true));
    }

    @Override
    public Optional<Future<Boolean>> requestExpiration(final LeaseId leaseId) {
        // Mirrors requestTransfer: store the request, read the owner in the same transaction, then
        // send RequestExpire to that owner after commit.
        _logger.trace("****** requestExpiration( {} )", leaseId );
        final String[] leaseOwner = new String[1];
        boolean requestSuccessful = transaction(new GWRunnableWithResult<Boolean>() {
            @Override
            public Boolean invoke() {
                boolean expirationRecorded = _active.requestExpiration(leaseId);
                if (expirationRecorded) {
                    // Get the owner so the expiration request can be sent to them.
                    LeaseInfo leaseInfo = getActiveLeaseInfoInternal(leaseId);
                    leaseOwner[0] = leaseInfo.getOwner();
                }
                return expirationRecorded;
            }
        }).booleanValue();

        if (!requestSuccessful) {
            // Absent when the expiration request was not recorded; nothing is sent.
            return Optional.absent();
        }

        // If the call was successful, send a message to the current owner. The result
        // is already known here, so return an already resolved future.
        _producer.asyncSend(leaseOwner[0], LeaseMgrMessage.Action.RequestExpire);
        // Like requestTransfer, the returned future already holds true.
        return Optional.of((Future<Boolean>)Futures.immediateFuture(true));
    }

    @Override
    public boolean deleteLease(final LeaseId leaseId, final LeaseTerminationReason reason, final boolean force) {
        // Returns false silently for a missing lease. force true deletes regardless of owner via
        // deleteLease(…, true); otherwise only deleteUnownedLease is tried. The history record has
        // no message and no replacement id, and no broadcast is sent.
        _logger.trace("****** deleteLease( {} )", leaseId );
        boolean resetAutoRenew = clearAutoRenew(leaseId);
        try {
            boolean deleted = transaction(new GWRunnableWithResult<Boolean>() {
                @Override
                public Boolean invoke() {
                    long expiration = currentTimeMillis();
                    L leaseObj = _active.getLeaseInfo(leaseId);
                    if (leaseObj == null) {
                        // Lease not found, return now
                        return false;
                    }
                    boolean result;
                    if (force) {
                        // force delete
                        result = _active.deleteLease(leaseObj, true);
                    } else {
                        // safe delete
                        result = _active.deleteUnownedLease(leaseObj);
                    }
                    if (result) {
                        _history.createRecord(
                            leaseToInfo(leaseObj), expiration, reason, null, null);
                    }
                    return result;
                }
            }).booleanValue();
            return deleted;
        } catch (RuntimeException ex) {
            if (resetAutoRenew) {
                _logger.warn("Auto-renew cancelled for {} but deleteLease() failed.", leaseId, ex);
            }
            throw ex;
        }
    }
    
    @Override
    public long currentTimeMillis() {
        // Every timestamp this class produces (termination times, isValid's comparison, component
        // timestamps) comes from here, so a clock passed to the constructor controls them all.
        return InternalMethods.asSystemClockInternal(getSystemClock()).systemTimeMillis();
    }

    private SystemClock getSystemClock() {
        // The constructor's clock takes precedence; PLDependencies is used only when none was
        // given.
        if (_systemClock != null) {
          return _systemClock;
        }
        return PLDependencies.getSystemClock();
    }

    @Override
    public boolean failLease(final LeaseId leaseId, final boolean force) {
        // Delegates the whole change to _active after cancelling renewal; this class writes no
        // history record and sends no broadcast for it.
        _logger.trace("****** failLease( {}, {})", leaseId, force);
        boolean resetAutoRenew = clearAutoRenew(leaseId);
        try {
            return transaction(new GWRunnableWithResult<Boolean>() {
                @Override
                public Boolean invoke() {
                    return _active.failLease(leaseId, force);
                }
            }).booleanValue();
        } catch (RuntimeException ex) {
            if (resetAutoRenew) {
                _logger.warn("Auto-renew cancelled for {} even though failLease() failed.", leaseId, ex);
            }
            throw ex;
        }
    }


    @Override
    public boolean failLeaseAndAutoCompleteFailoverLater(LeaseId leaseId, long duration, TimeUnit durationUnit) {
        // Same pattern as failLease, with the delay passed as milliseconds.
        _logger.trace("****** failLeaseAndAutoCompleteFailoverLater({}, {}, {})", leaseId, duration, durationUnit);
        boolean resetAutoRenew = clearAutoRenew(leaseId);
        try {
            return transaction(new GWRunnableWithResult<Boolean>() {
                @Override
                public Boolean invoke() {
                    // The delay is normalised to milliseconds, e.g. duration 2 with MINUTES
                    // becomes 120000.
                    return _active.failLeaseAndAutoCompleteFailoverLater(leaseId, durationUnit.toMillis(duration));
                }
            }).booleanValue();
        } catch (RuntimeException ex) {
            if (resetAutoRenew) {
                _logger.warn("Auto-renew cancelled for {} even though failLeaseAndAutoCompleteFailoverLater() failed.",
                    leaseId, ex);
            }
            throw ex;
        }
    }

    @Override
    public boolean startFailover(final LeaseId leaseId, final long timeout) {
        // timeout is passed to _active unchanged; no unit conversion happens here.
        _logger.trace("****** startFailover( {}, {})", leaseId, timeout);
        return transaction(new GWRunnableWithResult<Boolean>() {
            @Override
            public Boolean invoke() {
                return _active.startFailover(leaseId, timeout);
            }
        }).booleanValue();
    }

    @Override
    public boolean postponeFailover(final LeaseId leaseId, final long duration) {
        // duration is passed unchanged, like startFailover's timeout.
        _logger.trace("****** postponeFailover( {}, {})", leaseId, duration);
        return transaction(new GWRunnableWithResult<Boolean>() {
            @Override
            public Boolean invoke() {
                return _active.postponeFailover(leaseId, duration);
            }
        }).booleanValue();
    }

    @Override
    public LeaseInfo getLeaseInfo(final LeaseId leaseId) {
        // Returns null when no active row exists for the id.
        LeaseInfo leaseInfo = transaction(new GWRunnableWithResult<LeaseInfo>() {
            @Override
            public LeaseInfo invoke() {
                LeaseInfo info = getActiveLeaseInfoInternal(leaseId);
                return info;
            }
        });
        return leaseInfo;
    }

    @Override
    public LeaseHistoryInfo getLeaseHistoryInfo(final LeaseId leaseId) {
        // Null when no history record exists for the id.
        LeaseHistoryInfo leaseHistoryInfo = transaction(new GWRunnableWithResult<LeaseHistoryInfo>() {
            @Override
            public LeaseHistoryInfo invoke() {
                H leaseHistoryObj = _history.getHistoricalInfo(leaseId);
                return leaseHistoryObj != null ? leaseHistoryToInfo(leaseHistoryObj) : null;
            }
        });
        return leaseHistoryInfo;
    }

    /**
     * Called only from inside transaction bodies in this class, so the read joins the caller's
     * transaction.
     */
    private LeaseInfo getActiveLeaseInfoInternal(LeaseId leaseId ) {
        L leaseObj = _active.getLeaseInfo(leaseId);
        return (leaseObj != null) ? leaseToInfo(leaseObj) : null;
    }

    @Override
    public boolean isValid(final LeaseId leaseId) {
        return isValid(leaseId, _serverId);
    }

    /**
     * Valid only if the lease exists, ownerId equals its owner, acquired is positive and expired
     * lies strictly in the future. E.g. acquired 1000, expired 5000: now 4000 gives true, now 5000
     * gives false. A null ownerId always gives false.
     */
    @Override
    public boolean isValid(final LeaseId leaseId, final String ownerId) {
        boolean valid = transaction(new GWRunnableWithResult<Boolean>() {
            @Override
            public Boolean invoke() {
                boolean valid = false;
    
                L leaseObj = _active.getLeaseInfo(leaseId);
                if (leaseObj != null) {
                    LeaseInfo leaseInfo = leaseToInfo(leaseObj);
                    if (ownerId != null && ownerId.equals(leaseInfo.getOwner())) {
                        if (leaseInfo.getAcquired() != null && leaseInfo.getAcquired() > 0) {
                            // A missing expiry counts as 0, which no positive current time is
                            // below, so such a lease is never valid.
                            long expired = (leaseInfo.getExpired() != null) ? leaseInfo.getExpired() : 0;
                            long currentTime = currentTimeMillis();
                            if (expired > currentTime) {
                                // We own it and the lease hasn't expired
                                valid = true;
                            }
                        }
                    }
                }
                return valid;
            }
        }).booleanValue();
        return valid;
    }

    @Override
    public LeaseInfo getOldestExistingLease() {
      // This and the list queries below delegate straight to _active without going through
      // transaction().
      return _active.getOldestExistingLease();
    }

    @Override
    public List<LeaseInfo> getAvailableLeases() {
        // Filtered by this node's id, so each node gets its own view.
        return _active.getAvailableLeases(_serverId);
    }

    @Override
    public List<LeaseInfo> getActiveLeases() {
        return _active.getActiveLeases();
    }

    @Override
    public List<LeaseInfo> getExpiredLeases(long cutoffTime) {
        return _active.getExpiredLeases(cutoffTime);
    }

    @Override
    public List<LeaseInfo> getOwnedLeases() {
        return _active.getOwnedLeases();
    }

    @Override
    public List<LeaseInfo> getOwnedLeases(String serverId) {
        return _active.getOwnedLeases(serverId);
    }

    @Override
    public List<LeaseInfo> getAllLeases() {
        return _active.getAllLeases();
    }

    @Override
    public List<LeaseInfo> getExpirationRequests() {
        // Both request queries pass this node's id to _active as the filter.
        return _active.getExpirationRequests(_serverId);
    }

    @Override
    public List<LeaseInfo> getTransferRequests() {
        return _active.getTransferRequests(_serverId);
    }

    @Override
    public List<LeaseId> getLeaseIdsForName(String leaseName) {
        return _active.getLeaseIdsForName(leaseName);
    }

    @Override
    public Serializable getLeaseArgs(final LeaseId leaseId) {
        // Reads the initial arguments stored by createLease and deserializes them through the
        // secure stream factory. Returns null when the lease is missing or has no stored
        // arguments; every read failure surfaces as SerializationException.
        Serializable result = null;
        L leaseObj = _active.getLeaseInfo(leaseId);
        if (leaseObj != null) {
            Blob storedArgs = leaseObj.getInitialArguments();
            if (storedArgs != null) {
                // Create a secure input stream that does the de-serialization
                try (ObjectInputStream ois = ServerDependencies.getSecureObjectInputStreamFactory().createGosuAwareInputStream(storedArgs.toInputStream())) {
                    // A ClassCastException here means the stored object deserialized fine but is
                    // not Serializable; it is caught below.
                    result = (Serializable) ois.readObject();
                } catch (ClassCastException ex) {
                    // Thrown by the cast to Serializable.
                    throw new SerializationException("De-serialized result should have been serializable.", ex);
                } catch (IOException ex) {
                    throw new SerializationException("Error reading serialized object.", ex);
                } catch (ClassNotFoundException ex) {
                    throw new SerializationException("Unable to deserialize object.", ex);
                }
            }
        }
        return result;
    }

    @Override
    public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria, LeaseAwareComponentInfoFactory factory) {
        // When the factory's component type is not among the requested types, this returns an
        // empty list without touching the database.
        if (! criteria.getComponentTypes().contains(factory.getComponentType())) {
          return Collections.emptyList();
        }
        List<ComponentInfo> components = new ArrayList<>();
        List<LeaseInfo> leases;
        // With no server id, leases from every node are listed; with one, only that node's owned
        // leases are read.
        if (null == criteria.getServerId()) {
          // Not restricted to a cluster member: get all leases active anywhere
          leases = _active.getAllLeases();
        } else {
          // Restricted to one cluster member; more efficient to restrict that way
          leases = _active.getOwnedLeases(criteria.getServerId());
        }
        // currentTimeMillis is read once per lease, so components built from one call may carry
        // slightly different timestamps.
        leases.stream().
          map(info -> factory.createFromLease(info, currentTimeMillis())).
          forEach(components::add);
        // The factory may add its own lease-less components before the history part and before the
        // criteria are applied.
        factory.addComponentsWithoutLease(components);

        // Add stopped components from history only when requested
        if (criteria.isIncludeStopped()) {
            // Stopped components come from history rows filtered by the earliest stop date and the
            // same server id as above.
            _history.getLeaseHistory(criteria.getEarliestStopDate(), criteria.getServerId()).stream().
              map(factory::createFromHistory).
              forEach(components::add);
        }
        // The criteria are applied to the combined list as the final step.
        return criteria.apply(components);
    }

    @Override
    public LeaseInfo getLeaseInfoByComponentUniqueId(String id) {
      // id must be a UUID string; UUID.fromString throws IllegalArgumentException for anything
      // else.
      L lease = _active.getLeaseInfoByUuid(UUID.fromString(id));
      return lease != null ? leaseToInfo(lease) : null;
    }

    @Override
    public void kickLeaseAvailability() {
        // Zero delay asks the producer to run the availability notification as soon as it can.
        scheduleLeaseAvailability(0, TimeUnit.NANOSECONDS);
    }

    @Override
    public void scheduleLeaseAvailability(long delay, TimeUnit unit) {
        _producer.scheduleLeaseAvailability( delay, unit );
    }

    @Override
    public boolean isAutoRenewScheduledOnThisServer(LeaseId leaseId) {
        // Reflects only this node's map; renewals scheduled by other cluster members are not
        // visible here.
        return _renewTaskMap.containsKey(leaseId);
    }

    @Override
    public List<LeaseMgrListener> getListeners() {
        return _producer.getListeners();
    }

    @Override
    public boolean setLeaseExpirationTime(LeaseId leaseId, long newExpirationTime) {
        // Runs without the transaction() wrapper; the result is whatever _active reports.
        return _active.setLeaseExpirationTime(leaseId, newExpirationTime);
    }

    // Interface accessors, private implementation stuff

    @Override
    public Logger getLogger() {
        return _logger;
    }

    @Override
    public String getServerId() {
        return _serverId;
    }

    @Override
    public LeaseMgrConfig getLmConfig() {
        return _lmConfig;
    }

    private LeaseId leaseToId(L leaseObj) {
        // Only unique id and name go into the LeaseId, so two ids built from the same row compare
        // by those two values.
        return LeaseIdBuilder.create()
            .id(leaseObj.getUniqueId())
            .name(leaseObj.getName())
            .build();
    }

    private LeaseId leaseHistoryToId(H leaseHistoryObj) {
        return LeaseIdBuilder.create()
            .id(leaseHistoryObj.getUniqueId())
            .name(leaseHistoryObj.getName())
            .build();
    }

    /**
     * Copies the row into an immutable LeaseInfo so callers never hold the entity outside its
     * transaction.
     */
    private LeaseInfo leaseToInfo(L leaseObj) {
        LeaseId leaseId = leaseToId(leaseObj);
        LeaseInfoBuilder infoBuilder = LeaseInfoBuilder.create()
            .id(leaseId)
            .owner(leaseObj.getLeaseOwner())
            .created(leaseObj.getCreated())
            .acquired(leaseObj.getAcquired())
            .expired(leaseObj.getExpired())
            .expireRequested(leaseObj.getExpireRequested())
            .transferRequested(leaseObj.getTransferRequested())
            .transferTarget(leaseObj.getTransferTarget())
            .failoverState(leaseObj.getFailoverState())
            .retryFailover(leaseObj.getRetryFailover());

        return infoBuilder.build();
    }

    private LeaseHistoryInfo leaseHistoryToInfo(H leaseHistoryObj) {
        LeaseId leaseId = leaseHistoryToId(leaseHistoryObj);
        LeaseId replacementId;
        // The replacement id is built with this record's own name, since only the replacement's
        // unique id is stored in the row.
        if (leaseHistoryObj.getReplacementId() != null) {
            replacementId = LeaseIdBuilder.create()
                .id(leaseHistoryObj.getReplacementId())
                .name(leaseHistoryObj.getName())
                .build();
        } else {
            replacementId = null;
        }
        LeaseHistoryInfoBuilder infoBuilder = LeaseHistoryInfoBuilder.create()
            .id(leaseId)
            .owner(leaseHistoryObj.getLeaseOwner())
            .created(leaseHistoryObj.getCreated())
            .acquired(leaseHistoryObj.getAcquired())
            .expired(leaseHistoryObj.getExpired())
            .expireRequested(leaseHistoryObj.getExpireRequested())
            .transferRequested(leaseHistoryObj.getTransferRequested())
            .transferTarget(leaseHistoryObj.getTransferTarget())
            .terminated(leaseHistoryObj.getTerminated())
            .terminationReason(leaseHistoryObj.getTerminationReason())
            .terminationMessage(leaseHistoryObj.getTerminationMessage())
            .replacementId(replacementId);

        return infoBuilder.build();
    }

    private void scheduleAutoRenew(LeaseId leaseId) {
        // First run after one period, then one period between the end of a run and the start of
        // the next. E.g. period 30 and SECONDS: first renewal at 30s, then 30s after each
        // finishes.
        _renewTaskMap.put(leaseId,_renewExecutor.scheduleWithFixedDelay(
            new RenewTask(leaseId),
            _lmConfig.getAutorenewPeriod(),
            _lmConfig.getAutorenewPeriod(),
            _lmConfig.getRenewalUnits())
        );
    }

    /**
     * True only when a task was scheduled and cancel succeeded; cancel(true) also interrupts a
     * renewal running at that moment. When cancel fails, the entry stays in the map. Callers use
     * the result only to log a warning when their later transaction fails.
     */
    @Override
    public boolean clearAutoRenew(LeaseId leaseId) {
        boolean success = false;
        ScheduledFuture<?> scheduledFuture = _renewTaskMap.get(leaseId);
        if (scheduledFuture != null) {
            success = scheduledFuture.cancel(true);
            if (success) {
                _logger.trace("Auto-renew cancelled for lease {}", leaseId);
                _renewTaskMap.remove(leaseId);
            } else {
                _logger.warn("Unable to cancel auto-renew for lease {}", leaseId);
            }
        } else {
            _logger.trace("No auto-renew scheduled for lease {}, nothing to cancel.", leaseId);
        }
        return success;
    }

    /**
     * One instance per auto-renewed lease, created by scheduleAutoRenew and run on _renewExecutor.
     */
    private class RenewTask implements Runnable {
        private final LeaseId _leaseId;

        public RenewTask(LeaseId leaseId) {
            _leaseId = leaseId;
        }

        @Override
        public void run() {
            // Catches Throwable because an exception escaping a fixed-delay task stops all later
            // runs of it; failures are reported through the producer and renewal continues at the
            // next period.
            try {
                // A false result is only logged; the task keeps running and retries next period.
                if (!renewLease(_leaseId)) {
                    _logger.warn("Autorenew failed for lease {}", _leaseId);
                }
            } catch (Throwable t) {
                _producer.notifyException("Failed to renew lease " + _leaseId, t);
            }
        }
    }

    /**
     * Run the runnable within a service transaction
     */
    public void transaction(GWRunnable transactionRunnable) {
        // Executes the block through the transaction manager tagged LEASE_MGR. The checked
        // TransactionException is wrapped in a RuntimeException, which is why callers such as
        // createLease search the cause chain.
        SystemServiceTransaction transactionBlock = new SystemServiceTransaction(transactionRunnable);
        try {
            ServerDependencies.getTransactionManager().executeInJoinedThread(transactionBlock, ProfilerTag.LEASE_MGR);
        } catch (TransactionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Run the runnable within a service transaction and return its return value.
     */
    public <T> T transaction(GWRunnableWithResult<T> transactionRunnable) {
        SystemServiceTransaction transactionBlock = new SystemServiceTransaction(transactionRunnable);
        try {
            // Same execution path as the GWRunnable overload; this one is chosen for
            // GWRunnableWithResult arguments.
            ServerDependencies.getTransactionManager().executeInJoinedThread(transactionBlock, ProfilerTag.LEASE_MGR);
        } catch (TransactionException ex) {
            throw new RuntimeException(ex);
        }
        // Reached only when execution returned normally; if the body threw, the exception already
        // propagated and no value is read.
        return transactionRunnable.get();
    }

}

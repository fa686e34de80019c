/*
 * Stores and changes lease rows of one entity type through conditional database updates and
 * deletes, and runs queries that return leases as LeaseInfo or LeaseId values. Each state change
 * puts its preconditions into the row filter and reports success only when at least one row
 * matched, so the check and the write happen in a single statement. Replacement leases are built
 * in the thread's current bundle after the old row is deleted by its UUID. Clock and configuration
 * values come from the LeaseMgrInternal, which is shared by all methods.
 */
package com.elnovio.pl.system.lease.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgrConfig;
import com.elnovio.pl.system.lease.LeaseMgrInternal;

import entity.KeyableBean;
import entity.Lease;

import gw.api.database.BooleanExpression;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.entity.IEntityType;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.SerializationUtils;

import typekey.FailoverState;

/**
 * Database implementation of the lease manager. Handles only individual lease management.
 */
public class DBActiveImpl<L extends Lease & KeyableBean> {

	/**
	 * Source for computeUnique; shared by all instances because it is static.
	 */
	private static final SecureRandom _generator = new SecureRandom();

	private final LeaseMgrInternal _leaseMgr;
	private final IEntityType _leaseType;
	/**
	 * Turns a loaded lease entity into the LeaseInfo that the query methods return.
	 */
	private final Function<L, LeaseInfo> _leaseInfoTransform;
	/**
	 * Null-safe, so a null LeaseInfo maps to a null LeaseId instead of throwing;
	 * getLeaseIdsForName composes it after _leaseInfoTransform.
	 */
	private final Function<LeaseInfo, LeaseId> _idTransform = new Function<LeaseInfo, LeaseId>() {
		@Override
		public LeaseId apply(LeaseInfo leaseInfo) {
			return leaseInfo != null ? leaseInfo.getId() : null;
		}
	};

	public DBActiveImpl(LeaseMgrInternal leaseMgr, IEntityType leaseType, Function<L, LeaseInfo> leaseInfoTransform) {
		_leaseMgr = leaseMgr;
		_leaseType = leaseType;
		_leaseInfoTransform = leaseInfoTransform;
	}

    
    public IEntityType getLeaseType(){
        return _leaseType;
    }
    

    // Work with lease instances
	public L createLease(String leaseName, boolean exclusive, Serializable args, String ownerId) {
		// Get bundle to use with temporary entities
		Bundle bundle = ThreadLocalBundleProvider.get().getBundle();

		// The entity is only created in the thread's bundle here and nothing in this method saves
		// it. Acquired is never set, so the lease counts as available to acquireLease and
		// getAvailableLeases.
		L leaseObj = (L) bundle.newBeanInstance(_leaseType);
		leaseObj.setName(leaseName);
		leaseObj.setUniqueId(UUID.randomUUID());
		// Exclusivity 1 marks an exclusive lease. Any other lease gets a random value that is
		// never 0 or 1, so two non-exclusive leases with the same name almost surely differ.
		leaseObj.setExclusivity(exclusive ? 1L : computeUnique());
        // A null args leaves InitialArguments unset. Otherwise the object is serialized to bytes
        // with commons-lang and wrapped in a Blob.
        if(args != null){
            leaseObj.setInitialArguments(new Blob(SerializationUtils.serialize(args)));
        }
		leaseObj.setCreated(_leaseMgr.currentTimeMillis());
		// With a null ownerId the owner stays unset, and any server may then acquire the lease.
		if (ownerId != null) {
			leaseObj.setLeaseOwner(ownerId);
		}

		return leaseObj;
	}

	private L createReplacementLease(L oldLeaseObj) {
		return createReplacementLease(oldLeaseObj, null);
	}

	/**
	 * Copies the name, the exclusive/non-exclusive kind and the argument Blob from the old lease.
	 * It gives the copy a fresh UUID and creation time, and it also leaves Acquired unset, so the
	 * new lease must still be acquired.
	 */
	private L createReplacementLease(L oldLeaseObj, String ownerId) {
		L newLeaseObj = null;
		try {
			Bundle bundle = ThreadLocalBundleProvider.get().getBundle();

			newLeaseObj = (L) bundle.newBeanInstance(_leaseType);
			newLeaseObj.setName(oldLeaseObj.getName());
			newLeaseObj.setUniqueId(UUID.randomUUID());
			newLeaseObj.setExclusivity(oldLeaseObj.getExclusivity() == 1L ? 1L : computeUnique());
			newLeaseObj.setInitialArguments(oldLeaseObj.getInitialArguments());
			newLeaseObj.setCreated(_leaseMgr.currentTimeMillis());
			if (ownerId != null) {
				newLeaseObj.setLeaseOwner(ownerId);
			}
		} finally {
			// The finally block logs even when newBeanInstance throws. In that case newLeaseObj is
			// still null, the failure trace is written, and the exception still reaches the
			// caller.
			if (newLeaseObj == null) {
				_leaseMgr.getLogger().trace("Create replacement lease failed to create entity instance");
			} else if (ownerId != null) {
				_leaseMgr.getLogger().trace("Creating replacement lease [ {}, {} ], owned by {}", newLeaseObj.getUniqueId(), newLeaseObj.getName(), ownerId);
			} else {
				_leaseMgr.getLogger().trace("Creating replacement lease [ {}, {} ]", newLeaseObj.getUniqueId(), newLeaseObj.getName());
			}
		}

		return newLeaseObj;
	}

	/**
	 * Returns the reloaded lease when this owner won it, or null when no row qualified.
	 */
	public L acquireLease(LeaseId leaseId, final String ownerId) {
		long currentTime = _leaseMgr.currentTimeMillis();
		long startedTime = currentTime;
		LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
		// Expiry is now plus the renewal period converted to milliseconds. For example, with 30
		// seconds as the period, expiredTime = now + 30000.
		long expiredTime = currentTime + lmConfig.getRenewalUnits().toMillis(lmConfig.getRenewalPeriod());
		// Leases created before this moment count as abandoned and may be taken whatever their
		// owner.
		long transferExpired = currentTime - lmConfig.getRenewalUnits().toMillis(lmConfig.getTransferExpirePeriod());

		// Select the lease row with the right ID and owned by null or cur server or not alive.
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		// Only unacquired rows match, so a lease that someone already acquired is never taken over
		// here. The filter is: Acquired is null, the ID matches, and the or-block below holds.
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.Equals, null);
		DBHelper.leaseCompareID(q, leaseId);
		// The or-block matches when the lease has no owner, is already assigned to this owner, or
		// was created before transferExpired.
		q.or(new BooleanExpression<L>() {
			@Override
			public void execute(Restriction<L> restriction) {
				restriction.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, null);
				restriction.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, ownerId);
				restriction.compare(Lease.CREATED_DYNPROP.get(_leaseType), Relop.LessThan, transferExpired);
			}
		});

		updateBuilder.set(Lease.LEASEOWNER_DYNPROP.get(_leaseType), ownerId);
		updateBuilder.set(Lease.ACQUIRED_DYNPROP.get(_leaseType), startedTime);
		updateBuilder.set(Lease.EXPIRED_DYNPROP.get(_leaseType), expiredTime);

		// The test and the write form one UPDATE, so only a caller whose filter still matches at
		// execution time gets a count above zero.
		int count = updateBuilder.execute();
		L result = null;
		if (count > 0) {
			result = loadLeaseObj(leaseId);
		}

		return result;
	}

	public L renewLease(LeaseId leaseId) {
		LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
		long currentTime = _leaseMgr.currentTimeMillis();
		long expiredTime = currentTime + lmConfig.getRenewalUnits().toMillis(lmConfig.getRenewalPeriod());

		// Select the lease row with the right owner
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);
		// Only the owning server can renew. A lease in failover states other than NOTSTARTED or
		// POSTPONED is left untouched, and null is returned.
		q.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, _leaseMgr.getServerId());
		// Make sure that failover is not in progress
		q.or(new BooleanExpression<L>() {
			@Override
			public void execute(Restriction<L> restriction) {
				restriction.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.Equals, FailoverState.TC_NOTSTARTED.get());
				restriction.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.Equals, FailoverState.TC_POSTPONED.get());
			}
		});

		// Renew the lease
		updateBuilder.set(Lease.EXPIRED_DYNPROP.get(_leaseType), expiredTime);
		// Reset failover state
		updateBuilder.set(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), FailoverState.TC_NOTSTARTED.get());
		// Renewal cancels any postponed failover: the state goes back to NOTSTARTED and the retry
		// time is cleared, so getExpiredLeases and startFailover no longer pick the lease up for
		// retry.
		updateBuilder.set(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), null);
		// Attempt the change in the DB
		int count = updateBuilder.execute();
		L result = null;
		if (count > 0) {
			result = loadLeaseObj(leaseId);
		}

		return result;
	}

	/**
	 * Deletes the row, under the same owner rule as deleteLease unless force is set. On success it
	 * returns an unowned, unacquired replacement with the same name and arguments; otherwise it
	 * returns null.
	 */
	public L expireLease(L oldLeaseObj, boolean force) {
		boolean deleted = deleteLease(oldLeaseObj, force);
		if (deleted) {
			return createReplacementLease(oldLeaseObj);
		} else {
			return null;
		}
	}

	/**
	 * Only marks the request: the owner finds it through getTransferRequests, and transferLease
	 * performs the move. Expired leases and leases in failover are not matched, and false is
	 * returned.
	 */
	public boolean requestTransfer(LeaseId leaseId, String transferTarget) {
		long currentTime = _leaseMgr.currentTimeMillis();

		// Select the unexpired lease row with the right ID and no failover started
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.GreaterThan, currentTime);
		q.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.Equals, FailoverState.TC_NOTSTARTED.get());

		// Update the transfer stuff
		updateBuilder.set(Lease.TRANSFERTARGET_DYNPROP.get(_leaseType), transferTarget);
		updateBuilder.set(Lease.TRANSFERREQUESTED_DYNPROP.get(_leaseType), currentTime);

		// Attempt the change in the DB
		return updateBuilder.execute() > 0;
	}

	/**
	 * Updates by ID with no other condition, so it also applies to expired or failing leases.
	 */
	public boolean setLeaseExpirationTime(LeaseId leaseId, long expirationTime) {
		Query<L> q = Queries.createQuery(_leaseType);
		DBHelper.leaseCompareID(q, leaseId);
		return new UpdateBuilder(q)
			.set(Lease.EXPIRED_DYNPROP.get(_leaseType), expirationTime)
			.execute() > 0;
	}

	/**
	 * Records the request time, which getExpirationRequests reports to the owner until
	 * RequestExpirePeriod has passed.
	 */
	public boolean requestExpiration(LeaseId leaseId) {
		long currentTime = _leaseMgr.currentTimeMillis();

		// Select the unexpired lease row with the right ID and no failover started
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.GreaterThan, currentTime);
		q.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.Equals, FailoverState.TC_NOTSTARTED.get());

		// Record the expiration request
		updateBuilder.set(Lease.EXPIREREQUESTED_DYNPROP.get(_leaseType), currentTime);

		// Attempt the change in the DB
		return updateBuilder.execute() > 0;
	}

	/**
	 * Matches by UUID, not by LeaseId, so only the exact row behind this entity is deleted, not a
	 * later replacement. Returns true when a row was removed.
	 */
	public boolean deleteLease(L LeaseObj, boolean force) {
		Query<L> q = Queries.createQuery(_leaseType);
		DeleteBuilder deleteBuilder = new DeleteBuilder(q);
		DBHelper.leaseCompareUUID(q, LeaseObj.getUniqueId());

		// Make sure this server has exclusive access
		if (!force) {
			// Without force, the delete needs either a row that nobody owns and nobody has
			// acquired, or a row owned by this server; the inner and-block groups the first pair.
			q.or(new BooleanExpression<L>() {
				@Override
				public void execute(Restriction<L> restriction) {
					restriction.and(new BooleanExpression<L>() {
						@Override
						public void execute(Restriction<L> restriction) {
							restriction.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, null);
							restriction.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.Equals, null);
						}
					});
					restriction.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, _leaseMgr.getServerId());
				}
			});
		}

		// Attempt the deletion in the DB
		int deleted = deleteBuilder.execute();
		return deleted > 0;
	}

	public boolean deleteUnownedLease(L LeaseObj) {
		// Delete the lease
		Query<L> q = Queries.createQuery(_leaseType);
		DeleteBuilder deleteBuilder = new DeleteBuilder(q);
		DBHelper.leaseCompareUUID(q, LeaseObj.getUniqueId());
		// Leases that have ever been acquired are kept; only a row whose Acquired is still null is
		// deleted.
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.Equals, null);

		// Attempt the deletion
		int deleted = deleteBuilder.execute();
		return deleted > 0;
	}

	public L transferLease(L oldLeaseObj, String transferTarget) {
		L transferredLeaseObj = null;

		// The delete is not forced, so only this server's lease or a never-acquired, unowned lease
		// can be transferred. The replacement names transferTarget as owner but is not acquired,
		// so the target must still call acquireLease.
		if (deleteLease(oldLeaseObj, false)) {
			transferredLeaseObj = createReplacementLease(oldLeaseObj, transferTarget);
		}

		return transferredLeaseObj;
	}

	/**
	 * Draws again until the value is neither 0 nor 1; 1 is the exclusive marker set in
	 * createLease.
	 */
	private static final long computeUnique() {
		long result = _generator.nextLong();
		while (result == 0l || result == 1l) {
			result = _generator.nextLong();
		}
		return result;
	}

	// Retrieve multiple leases
	public List<LeaseInfo> getAllLeases() {
		Query<L> q = Queries.createQuery(_leaseType);
		IQueryResult<L, L> queryResult = q
				.select()
				.orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		// Every row, ordered by entity ID; empty when the table has none.
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	/**
	 * Sorting by creation time ascending makes the first row the oldest. Null when there are no
	 * leases.
	 */
	public LeaseInfo getOldestExistingLease() {
		Query<L> q = Queries
				.createQuery(_leaseType);
		L found = q
				.select()
				.orderBy(Lease.CREATED_DYNPROP.get(_leaseType))
				.getFirstResult();
		return (found != null) ? _leaseInfoTransform.apply(found) : null;
	}

	/**
	 * Uses the same availability filter as acquireLease, minus the ID, so it lists the candidates
	 * that acquireLease can take for serverId.
	 */
	public List<LeaseInfo> getAvailableLeases(final String serverId) {
		long currentTime = _leaseMgr.currentTimeMillis();
		LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
		long transferExpired = currentTime - lmConfig.getRenewalUnits().toMillis(lmConfig.getTransferExpirePeriod());

		// Select the lease rows that are not acquired
		Query<L> q = Queries.createQuery(_leaseType);
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.Equals, null);

		// Where the lease isn't owned by anyone/us or the lease is not alive
		q.or(new BooleanExpression<L>() {
			@Override
			public void execute(Restriction<L> restriction) {
				restriction.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, null);
				restriction.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, serverId);
				restriction.compare(Lease.CREATED_DYNPROP.get(_leaseType), Relop.LessThan, transferExpired);
			}
		});
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseInfo> getActiveLeases() {
		long currentTime = _leaseMgr.currentTimeMillis();
		// Select leases that are active at this time
		Query<L> q = Queries.createQuery(_leaseType);
		// Acquired and not yet past its expiry time, whoever the owner is.
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.NotEquals, null);
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.GreaterThan, currentTime);
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseInfo> getExpiredLeases(final long cutoffTime) {
		// Select leases that expired already, so they should,
		// be quick lookups for failover candidates
		Query<L> q = Queries.createQuery(_leaseType);
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.NotEquals, null);
		// Candidates are acquired leases that expired before cutoffTime, with either a retry time
		// also before the cutoff, or no retry time and a state other than FAILED. For example, a
		// lease failed through failLease has a null retry time and is skipped, while one from
		// failLeaseAndAutoCompleteFailoverLater returns once its retry time passes the cutoff.
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.LessThan, cutoffTime);
		q.or(rOr -> {
			rOr.compare(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), Relop.LessThan, cutoffTime);
			rOr.and(rAnd -> {
				rAnd.compare(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), Relop.Equals, null);
			    rAnd.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.NotEquals, FailoverState.TC_FAILED.get());
			});

		});
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseInfo> getOwnedLeases() {
		Query<L> q = Queries.createQuery(_leaseType);
		// Any acquired lease, whoever the owner is; the overload below narrows it to one owner.
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.NotEquals, null);
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseInfo> getOwnedLeases(final String ownerId) {
		Query<L> q = Queries.createQuery(_leaseType);
		q.compare(Lease.ACQUIRED_DYNPROP.get(_leaseType), Relop.NotEquals, null);
		q.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, ownerId);
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseInfo> getExpirationRequests(String ownerId) {
		LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
		long currentTime = _leaseMgr.currentTimeMillis();
		// Requests older than RequestExpirePeriod are ignored, and expired leases are also left
		// out.
		long expireRequestExpiredTime = currentTime - lmConfig.getRenewalUnits().toMillis(lmConfig.getRequestExpirePeriod());

		// Select the lease row(s) with requests
		Query<L> q = Queries.createQuery(_leaseType);
		q.compare(Lease.EXPIREREQUESTED_DYNPROP.get(_leaseType), Relop.GreaterThan, expireRequestExpiredTime);
		q.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, ownerId);
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.GreaterThan, currentTime);
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseInfo> getTransferRequests(String ownerId) {
		LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
		long currentTime = _leaseMgr.currentTimeMillis();
		// Uses RequestExpirePeriod as its time window, the same as getExpirationRequests.
		long transferRequestExpiredTime = currentTime - lmConfig.getRenewalUnits().toMillis(lmConfig.getRequestExpirePeriod());

		// Select the lease row(s) with requests
		Query<L> q = Queries.createQuery(_leaseType);
		q.compare(Lease.TRANSFERREQUESTED_DYNPROP.get(_leaseType), Relop.GreaterThan, transferRequestExpiredTime);
		q.compare(Lease.LEASEOWNER_DYNPROP.get(_leaseType), Relop.Equals, ownerId);
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.GreaterThan, currentTime);
		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		return DBHelper.resultAsTransformedList(queryResult, _leaseInfoTransform);
	}

	public List<LeaseId> getLeaseIdsForName(String leaseName) {
		// Select the lease row(s) with the matching name
		Query<L> q = Queries.createQuery(_leaseType);
		q.compare(Lease.NAME_DYNPROP.get(_leaseType), Relop.Equals, leaseName);

		IQueryResult<L, L> queryResult = q.select().orderBy(KeyableBean.ID_DYNPROP.get(_leaseType));
		// Functions.compose applies _leaseInfoTransform first and then _idTransform.
		Function<L, LeaseId> transformer = Functions.compose(_idTransform, _leaseInfoTransform);
		return DBHelper.resultAsTransformedList(queryResult, transformer);
	}

	/**
	 * Claims a failover by moving the lease to INPROGRESS. The lease must be expired and not
	 * FAILED, and its retry time must be empty or already passed. Returns false when another
	 * caller holds an unexpired claim.
	 */
	public boolean startFailover(LeaseId leaseId, long timeoutMs) {
		long currentTime = _leaseMgr.currentTimeMillis();
		// The claim lapses after timeoutMs. For example, with timeoutMs = 60000 another caller can
		// start again one minute later if this failover never finishes.
		long retryFailoverTime = currentTime + timeoutMs;

		// Select the lease row by the ID
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);
		q.compare(Lease.EXPIRED_DYNPROP.get(_leaseType), Relop.LessThan, currentTime);
		q.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.NotEquals, FailoverState.TC_FAILED.get());
		q.or(new BooleanExpression<L>() {
			@Override
			public void execute(Restriction<L> restriction) {
				restriction.compare(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), Relop.Equals, null);
				restriction.compare(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), Relop.LessThan, currentTime);
			}
		});

		// Update the failover state
		updateBuilder.set(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), FailoverState.TC_INPROGRESS.get());
		updateBuilder.set(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), retryFailoverTime);

		// Attempt the update in the DB
		return updateBuilder.execute() > 0;
	}

	public boolean postponeFailover(LeaseId leaseId, long durationMs) {
		long postponeTill = _leaseMgr.currentTimeMillis() + durationMs;

		// Select the lease row by the ID
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);
		// Only a failover in progress can be postponed. POSTPONED still lets the owner renew, and
		// renewLease then resets the state.
		q.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.Equals, FailoverState.TC_INPROGRESS.get());

		// Update the failover state
		updateBuilder.set(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), FailoverState.TC_POSTPONED.get());
		updateBuilder.set(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), postponeTill);

		// Attempt the update in the DB
		return updateBuilder.execute() > 0;
	}

	public boolean failLease(LeaseId leaseId, boolean force) {
		// Select the lease row by the ID
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);

		// Update the failover state
		if (!force) {
			q.compare(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), Relop.Equals, FailoverState.TC_INPROGRESS.get());
		}
		updateBuilder.set(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), FailoverState.TC_FAILED.get());
		// Clearing the retry time with FAILED keeps the lease out of both getExpiredLeases and
		// startFailover.
		updateBuilder.set(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), null);

		// Attempt the update in the DB
		return updateBuilder.execute() > 0;
	}

	/**
	 * Expires the lease immediately and marks it FAILED, but sets a retry time durationMs ahead.
	 * Once that time passes the cutoff, getExpiredLeases lists the lease again.
	 */
	public boolean failLeaseAndAutoCompleteFailoverLater(LeaseId leaseId, long durationMs) {
		final long currentTime = _leaseMgr.currentTimeMillis();
		// Select the lease row by the ID
		Query<L> q = Queries.createQuery(_leaseType);
		UpdateBuilder updateBuilder = new UpdateBuilder(q);
		DBHelper.leaseCompareID(q, leaseId);

		// Update the failover state
		updateBuilder.set(Lease.EXPIRED_DYNPROP.get(_leaseType), currentTime);
		updateBuilder.set(Lease.FAILOVERSTATE_DYNPROP.get(_leaseType), FailoverState.TC_FAILED);
		updateBuilder.set(Lease.RETRYFAILOVER_DYNPROP.get(_leaseType), currentTime + durationMs);

		// Attempt the update in the DB
		return updateBuilder.execute() > 0;
	}

    public L getLeaseInfoByUuid(final UUID leaseUuid) {
		Query<L> q = Queries.createQuery(_leaseType);
		DBHelper.leaseCompareUUID(q, leaseUuid);
		// Returns null when no row has this UUID.
		return q.select().getAtMostOneRow();
	}

	/**
	 * Re-reads the row from the database by ID instead of using an entity held in a bundle.
	 */
	public L getLeaseInfo(final LeaseId leaseId) {
		return loadLeaseObj(leaseId);
	}

	/**
	 * Shared by acquireLease and renewLease to return the updated row after a successful update.
	 */
	private L loadLeaseObj(LeaseId leaseId) {
		Query<L> q = Queries.createQuery(_leaseType);
		DBHelper.leaseCompareID(q, leaseId);
		return q.select().getAtMostOneRow();
	}

}

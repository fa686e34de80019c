/*
 * Wraps a LeaseMgr for callers that must not see its failures: each call fetches the manager from
 * a supplier, and any exception is logged and turned into a neutral result. These results are
 * false for actions, null for single lookups and an empty list for finders. A null argument
 * checked with Preconditions.checkNotNull throws inside the try, so it yields the same neutral
 * result as a manager failure. Server-scoped calls use the environment's server id.
 * getMyOwnedLeasesUnsafe differs in that it lets DBException reach the caller.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.lease;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.lease.LeaseHistoryInfo;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.pl.logging.LoggerCategory;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;

import typekey.LeaseTerminationReason;

public class LeaseMgrOps {

  private static final Logger log = LoggerCategory.MESSAGING_LEASE;

  /**
   * The suppliers are queried on every call rather than cached, so the current manager and
   * environment are always used.
   */
  final Supplier<LeaseMgr> _leaseMgrSupplier;

  final Supplier<GWEnvironment> _envSupplier;

  public LeaseMgrOps(final Supplier<LeaseMgr> leaseMgrSupplier, final Supplier<GWEnvironment> envSupplier) {
    _leaseMgrSupplier = leaseMgrSupplier;
    _envSupplier = envSupplier;
  }

  @VisibleForTesting
  protected LeaseMgr leasemgr() {
    return _leaseMgrSupplier.get();
  }

  @VisibleForTesting
  protected GWEnvironment env() {
    return _envSupplier.get();
  }

  @VisibleForTesting
  protected String serverId() {
    return env().getServerId();
  }

  //// lease info
  public boolean isLeaseValidLocal(final LeaseId leaseId) {
    // Validity is checked against this server's id; false means either invalid or the lookup
    // failed.
    try {
      return leasemgr().isValid(leaseId, serverId());
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return false;
    }
  }

  public LeaseInfo getLeaseInfo(final LeaseId leaseId) {
    try {
      return leasemgr().getLeaseInfo(Preconditions.checkNotNull(leaseId));
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return null;
    }
  }

  public LeaseHistoryInfo getLeaseHistoryInfo(final LeaseId leaseId) {
    try {
      return leasemgr().getLeaseHistoryInfo(Preconditions.checkNotNull(leaseId));
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return null;
    }
  }

  //// lease registration
  public LeaseId registerLease(final com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseRepresentation lease) {
    // Only an alias for createLease, with the same null-on-failure result.
    return createLease(lease);
  }

  public LeaseId createLease(final com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseRepresentation lease) {
    try {
      // The lease is passed to the manager in its toCode() form.
      return leasemgr().createLease(Preconditions.checkNotNull(lease).toCode(), true);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return null;
    }
  }

  //// lease finders
  public List<LeaseInfo> getAllLeases() {
    // A failure yields an empty list, just as when no leases exist.
    try {
      return leasemgr().getAllLeases();
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return Collections.emptyList();
    }
  }

  public List<LeaseInfo> getAvailableLeases() {
    try {
      return leasemgr().getAvailableLeases();
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return Collections.emptyList();
    }
  }

  public LeaseInfo acquireLease(final LeaseInfo lease) {
    try {
      Preconditions.checkNotNull(lease);
      return leasemgr().acquireLease(lease.getId(), true);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return null;
    }
  }

  public boolean expireLease(final LeaseId leaseId, final LeaseTerminationReason reason, final String explanation) {
    return expireLease(leaseId, reason, explanation, false);
  }

  public boolean expireLease(final LeaseId leaseId, final LeaseTerminationReason reason, final String explanation, boolean force) {
    try {
      Preconditions.checkNotNull(leaseId);
      // With force set, forceExpireLease is used instead of the normal expiry.
      if (force) {
        return leasemgr().forceExpireLease(leaseId, reason, explanation);
      }
      return leasemgr().expireLease(leaseId, reason, explanation);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return false;
    }
  }

  public boolean expireLease(final LeaseInfo acquired, final LeaseTerminationReason reason, final Exception ex) {
    // Unlike the LeaseId overload, a null acquired here throws NullPointerException to the caller,
    // because getId() runs outside any try.
    return expireLease(acquired.getId(), reason, ex);
  }

  public boolean expireLease(final LeaseId acquired, final LeaseTerminationReason reason, final Exception ex) {
    try {
      Preconditions.checkNotNull(acquired);
      return leasemgr().expireLease(acquired, reason, ex);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return false;
    }
  }

  public boolean finishLease(final LeaseInfo acquired, final LeaseTerminationReason reason, final String explanation) {
    try {
      Preconditions.checkNotNull(acquired);
      // If finishing fails, the catch falls back to deleting the lease outright. For a null
      // acquired, checkNotNull throws first, so the fallback sees null and returns false without
      // deleting.
      return leasemgr().finishLease(acquired.getId(), reason, explanation);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      //fall back to deleting the lease outright
      return acquired == null ? false : forcefullyDeleteLease(acquired.getId(), reason);
    }
  }

  public boolean transferLease(final LeaseInfo lease) {
    try {
      Preconditions.checkNotNull(lease);
      // The transfer target is read from the lease itself.
      return leasemgr().transferLease(lease.getId(), lease.getTransferTarget());
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return false;
    }
  }

  public boolean forcefullyDeleteLease(final LeaseId leaseId, final LeaseTerminationReason reason) {
    try {
      Preconditions.checkNotNull(leaseId);
      // Deletes through deleteLease with the given reason; a failure gives false.
      return leasemgr().deleteLease(leaseId, reason, true);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return false;
    }
  }

  /////// common accessors
  public List<LeaseId> getLeaseIdsForName(final String leaseName) {
    // A null name is caught like any other failure and gives an empty list.
    try {
      Preconditions.checkNotNull(leaseName);
      return leasemgr().getLeaseIdsForName(leaseName);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return Collections.emptyList();
    }
  }

  public List<LeaseInfo> getMyOwnedLeases() {
    try {
      return leasemgr().getOwnedLeases(serverId());
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return Collections.emptyList();
    }
  }

  //database failures are passed on to the caller
  public List<LeaseInfo> getMyOwnedLeasesUnsafe() {
    // DBException is rethrown so callers can tell a database failure from owning no leases; any
    // other failure still gives an empty list.
    try {
      return leasemgr().getOwnedLeases(serverId());
    } catch (DBException dbe) {
      throw dbe;
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return Collections.emptyList();
    }
  }

  public List<LeaseInfo> getAllOwnedLeases() {
    try {
      // Asks for owned leases with no server id, as opposed to getMyOwnedLeases.
      return leasemgr().getOwnedLeases();
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return Collections.EMPTY_LIST;
    }
  }

  public boolean failLease(final LeaseId leaseId) {
    try {
      // The id is passed without a null check; any failure returns false.
      return leasemgr().failLease(leaseId, true);
    } catch (Exception e) {
      log.error("LeaseMgr failed", e);
      return false;
    }
  }

}

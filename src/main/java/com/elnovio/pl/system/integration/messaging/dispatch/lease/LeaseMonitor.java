/*
 * Caches, per lease id, a time until which a lease held by this server can be treated as valid
 * without asking the lease manager, and answers validity checks from that cache or from the lease
 * manager. Entries come from cache or from a background task. Every refresh interval that task
 * reloads the leases this server owns, but only when the cache is empty or an entry has lapsed. A
 * lapsed or invalidated entry has its safe time zeroed rather than being removed, so the next
 * check rereads the lease and re-arms the entry. After shutdown every check answers false.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.lease;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * LeaseMonitor is used by processes that need to keep track of leases for several processes.
 * There is no locking involved.
 */
public class LeaseMonitor implements Runnable {
  private static final Logger log = PLLoggerCategory.MESSAGING;
  private final AtomicBoolean _isShutdown = new AtomicBoolean(false);
  private final Map<LeaseId, LeaseBookkeeping> _leases = new ConcurrentHashMap<LeaseId, LeaseBookkeeping>();
  private final Supplier<LeaseMgr> _leaseMgr;
  private final String _serverId;
  private final SystemClock _systemClock;
  /**
   * Divisor applied to ten renewal units in the production constructor to get the no-check window.
   */
  private final long THRESHOLD_FACTOR = 3;
  private final TimeUnit CHECK_UNITS = TimeUnit.MILLISECONDS;
  /**
   * One renewal unit expressed in milliseconds; used as the period of the scheduled refresh.
   */
  private final long REFRESH_INTERVAL = CHECK_UNITS.convert( 1, LeaseMgr.RENEWAL_UNITS );
  /**
   * Length in milliseconds of the window during which a cached lease is trusted. update grants it
   * only when the whole window ends before expiry, and withinThreshold uses twice this value.
   */
  private final long CHECK_DB_THRESHOLD;
  private final ScheduledExecutorService _scheduledExecutorService;

  /**
   * Per-lease cache entry; every entry lives in _leases and uses the monitor's clock and
   * threshold.
   */
  private class LeaseBookkeeping {
    private final LeaseId _leaseId;
    private volatile long _safeTill; // Time until which the lease can be assumed valid without checking the db
    /**
     * Zeroing makes isSafe false, so the next check goes to the lease manager.
     */
    public void forceRefresh(){
      _safeTill = 0;
    }

    private LeaseBookkeeping( LeaseInfo leaseInfo ) {
      _leaseId = Preconditions.checkNotNull(leaseInfo.getId());
      update( leaseInfo );
    }
    /**
     * True only while a nonzero safe time lies strictly in the future; zero always means the lease
     * must be checked.
     */
    private boolean isSafe() {
      long now = currentTimeMillis();
      if ( _safeTill != 0 && _safeTill > now ) {
        return true;
      }
      return false;
    }
    /**
     * Rereads the lease and re-arms the entry if it still passes the owner, expiry and threshold
     * checks. Otherwise it zeroes the safe time and returns false; a null lease info also fails.
     */
    private boolean isValid(){
      if ( isSafe() ) {
        return true;
      }

      LeaseInfo currentInfo = getLeaseInfo(_leaseId);
      if ( !internalCheckLease(currentInfo) ) {
        invalidate(_leaseId);
        return false;
      } else {
        update(currentInfo);
        return true;
      }
    }
    /**
     * Trusts the lease for one threshold from now, but only if that window ends before expiry.
     * With threshold 200: now 1000 and expiry 1500 give a safe time of 1200, while expiry 1100 or
     * a null expiry gives 0.
     */
    private void update( LeaseInfo leaseInfo ) {
      Long expired = leaseInfo.getExpired();
      long now = currentTimeMillis();
      long tmpSafeTill = ( now + CHECK_DB_THRESHOLD );
      if ( expired != null && tmpSafeTill < expired ) {
        _safeTill = tmpSafeTill;
      } else {
        _safeTill = 0; // Not safe to assume anything - we need to check the db
      }
    }
  }

  public LeaseMonitor( Supplier<LeaseMgr> leaseMgr ) {
    _leaseMgr = Preconditions.checkNotNull( leaseMgr );
    _serverId = Preconditions.checkNotNull( PLDependencies.getEnvironment().getServerId() );
    _systemClock = Preconditions.checkNotNull( PLDependencies.getSystemClock() );
    // A single daemon thread runs the refresh, so it does not keep the JVM alive.
    _scheduledExecutorService = Executors.newSingleThreadScheduledExecutor( new ThreadFactoryBuilder()
        .setThreadFactory( Executors.defaultThreadFactory() )
        .setNameFormat("LeaseMonitor")
        .setDaemon(true)
        .build());
    // Example: if ten renewal units convert to 600000 ms, the threshold is 200000 ms.
    CHECK_DB_THRESHOLD = CHECK_UNITS.convert( 10, LeaseMgr.RENEWAL_UNITS )/ THRESHOLD_FACTOR; // Don't check the db when we are this far from the expiration time.
    // First run after 16 ms, then every REFRESH_INTERVAL ms on the monitor's own thread.
    _scheduledExecutorService.scheduleAtFixedRate(this, 16, REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
  }

  /**
   * Builds a monitor with no scheduler, so run must be called by hand; the given interval is used
   * directly as CHECK_DB_THRESHOLD.
   */
  @VisibleForTesting
  protected LeaseMonitor( Supplier<LeaseMgr> leaseMgr, SystemClock clock, String serverId, long checkInterval) {
    _leaseMgr = Preconditions.checkNotNull( leaseMgr );
    _serverId = Preconditions.checkNotNull(serverId);
    _systemClock = Preconditions.checkNotNull(clock);
    CHECK_DB_THRESHOLD = checkInterval;
    _scheduledExecutorService = null; // This should be only used by unit tests
  }

  protected LeaseMgr leasemgr(){
    return _leaseMgr.get();
  }

  /**
   * After this, isValid answers false for every lease; cached entries are kept.
   */
  public void shutdown(){
    _isShutdown.compareAndSet( false, true );
    if (_scheduledExecutorService != null) {
      _scheduledExecutorService.shutdown();
    }
  }

  // Indicates whether or not the lease is still valid
  public boolean isValid(LeaseId leaseId){
    if ( _isShutdown.get() ){
      return false;
    }

    // A safe entry answers without touching the lease manager, and an unsafe one rereads the
    // lease. Uncached ids go straight to the lease manager and are not added to the cache.
    LeaseBookkeeping leaseInfo = _leases.get( leaseId );
    if ( leaseInfo != null ){
      if ( leaseInfo.isSafe() ) {
        return true;
      } else {
        return leaseInfo.isValid();
      }
    } else {
      // Not cached, so fall back to the db
      return isValidDB(leaseId);
    }
  }
  /**
   * Refreshes the safe time of an existing entry or adds a new one; the id must be non-null.
   */
  public void cache( LeaseInfo leaseInfo ){
    LeaseId leaseId = Preconditions.checkNotNull( leaseInfo.getId() );
    LeaseBookkeeping info = _leases.get( leaseId );
    if ( info != null ) {
      info.update( leaseInfo );
    } else {
      _leases.put( leaseInfo.getId(), new LeaseBookkeeping( leaseInfo ) );
    }
  }
  /**
   * Unknown ids are ignored; a known entry stays in the map with a zeroed safe time.
   */
  public void invalidate( LeaseId lease ){
    LeaseId leaseId = Preconditions.checkNotNull( lease );
    LeaseBookkeeping info = _leases.get( leaseId );
    if ( info != null ) {
      info.forceRefresh();
    }
  }
  /**
   * An empty cache counts as needing an update, so the first scheduled run loads this server's
   * leases.
   */
  private boolean needsUpdate(){
    if ( _leases.isEmpty() ) {
      return true;
    }
    for ( LeaseBookkeeping lease : _leases.values() ){
      if ( !lease.isSafe() ) {
        return true;
      }
    }
    return false;
  }
  private void scheduledUpdate(){
    if ( needsUpdate() ) {
      bulkUpdate();
    }
  }
  private Set<LeaseId> transformLeaseInfosLeaseIds(List<LeaseInfo> leaseInfos){
    return FluentIterable
        .from( leaseInfos ).transform( new Function<LeaseInfo, LeaseId>() {
          @Override
          public LeaseId apply( LeaseInfo input ) {
            return input.getId();
          }
        } ).toSet();
  }
  /**
   * Cached ids missing from the owned list are forced to refresh, not removed; a null list clears
   * the cache.
   */
  private void removeInvalidLeases(List<LeaseInfo> leaseInfos){
    if ( leaseInfos == null ) {
      _leases.clear();
      return;
    }

    Set<LeaseId> validLeases = transformLeaseInfosLeaseIds( leaseInfos );

    for (LeaseId leaseId : _leases.keySet() ){
      if ( !validLeases.contains(leaseId) ) {
        invalidate(leaseId);
      }
    }
  }

  /**
   * getOwnedLeases returns an empty list on failure. A failed read therefore zeroes every cached
   * entry's safe time, pushing checks to the lease manager until a later read succeeds.
   */
  private void bulkUpdate() {
    List<LeaseInfo> leaseInfos = getOwnedLeases();
    removeInvalidLeases(leaseInfos);
    for ( LeaseInfo leaseInfo : leaseInfos ) {
      LeaseBookkeeping bookeeping = _leases.get(leaseInfo.getId());
      if ( bookeeping != null ) {
        bookeeping.update(leaseInfo);
      } else {
        _leases.put(leaseInfo.getId(), new LeaseBookkeeping(leaseInfo));
      }
    }
  }
  private List<LeaseInfo> getOwnedLeases(){
    try {
      // A null result is treated as owning no leases.
      List<LeaseInfo> leases = leasemgr().getOwnedLeases(_serverId);
      return leases != null ? leases : Collections.<LeaseInfo>emptyList();
    } catch (Exception e){
      log.error("getOwnedLeases", e);
      return Collections.emptyList();
    }
  }

  /**
   * Checks, in order, that the lease is present, owned by this server, not expired and not near
   * expiry. Near expiry the entry is zeroed and the lease manager's own isValid decides.
   */
  private boolean internalCheckLease(LeaseInfo leaseInfo){
    if ( leaseInfo == null ){
      return false;
    }
    if ( !isOwner(leaseInfo) ) {
      return false;
    }
    if( isExpired(leaseInfo) ) {
      return false;
    }
    if( withinThreshold(leaseInfo) ) {
      invalidate(leaseInfo.getId());
      return isValidDB(leaseInfo.getId());
    }
    return true;
  }
  /**
   * With threshold 200, expiry 1500 gives a cutoff of 1100, so at now 1200 the lease counts as
   * near expiry.
   */
  private boolean withinThreshold(LeaseInfo leaseInfo) {
    long expired = getExpired(leaseInfo);
    long now = currentTimeMillis();
    long checkThreshold = expired - ( CHECK_DB_THRESHOLD * 2 );
    if ( now > checkThreshold ) {
      return true;
    }
    return false;
  }
  private boolean isExpired(LeaseInfo leaseInfo) {
    long expired = getExpired(leaseInfo);
    long now = currentTimeMillis();
    if ( now > expired ) {
      return true;
    }
    return false;
  }
  /**
   * A missing expiry reads as 0, so isExpired is true for any positive time.
   */
  private long getExpired(LeaseInfo leaseInfo){
    return leaseInfo.getExpired() != null ? leaseInfo.getExpired() : 0;
  }
  /**
   * A null owner never matches.
   */
  private boolean isOwner(LeaseInfo leaseInfo) {
    if( _serverId.equals( leaseInfo.getOwner() ) ){
      return true;
    } else {
      return false;
    }
  }
  /**
   * Time always comes from the injected clock, so tests can control it.
   */
  private long currentTimeMillis(){
     return InternalMethods.asSystemClockInternal( _systemClock ).systemTimeMillis();
  }
  private boolean isValidDB(LeaseId leaseId){
    return leasemgr().isValid(leaseId);
  }
  private LeaseInfo getLeaseInfo(LeaseId lease) {
    return leasemgr().getLeaseInfo(Preconditions.checkNotNull(lease));
  }
  /**
   * Body of the scheduled task; each pass reloads owned leases only when needsUpdate says so.
   */
  @Override
  public void run() {
    scheduledUpdate();
  }
}

/*
 * Holds the timing settings of a lease manager in final fields: renewal, auto-renew,
 * request-expire and transfer-expire periods sharing one time unit, a shutdown delay with its own
 * unit, and a lease-polling flag. Values are gathered in the mutable nested Builder, whose chained
 * setters may run in any order, and the private constructor copies them when build() runs. build()
 * reads the extended-lease system properties each time it is called, not once at class load.
 */
package com.elnovio.pl.system.lease;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.system.PLConfigParameters;

import java.util.concurrent.TimeUnit;

/**
 * Configuration of a lease manager.
 *
 */
public class LeaseMgrConfig {
  /**
   * Either property, set to "true" (case-insensitive) as a JVM system property, switches build()
   * to the extended renewal period.
   */
  private static final String PROP_EXTENDED_LEASE_TERM = "gw.server.extendedleases";
  private static final String PROP_EXTENDED_LEASE_TERM_ALT = "com.elnovio.extendedleases";
  /**
   * build() reads this value as a count of hours.
   */
  private static final long EXTENDED_LEASE_TERM = 8765809; // 8765809 is almost 1000 years

  /**
   * Unit for the four renewal-related periods below; the shutdown delay uses _shutdownUnits
   * instead.
   */
  private final TimeUnit _renewalUnits;
  private final long _renewalPeriod;
  private final long _autoRenewPeriod;
  private final long _requestExpirePeriod;
  private final long _transferExpirePeriod;
  private final TimeUnit _shutdownUnits;
  private final long _shutdownDelay;
  private final boolean _leasePollingEnabled;

  private LeaseMgrConfig(Builder builder) {
    _renewalUnits = builder._renewalUnits;
    _renewalPeriod = builder._renewalPeriod;
    _autoRenewPeriod = builder._autoRenewPeriod;
    _requestExpirePeriod = builder._requestExpirePeriod;
    _transferExpirePeriod = builder._transferExpirePeriod;
    _shutdownUnits = builder._shutdownUnits;
    _shutdownDelay = builder._shutdownDelay;
    _leasePollingEnabled = builder._leasePollingEnabled;
  }

  public static Builder builder() {
    return new Builder();
  }

  public TimeUnit getRenewalUnits() {
    return _renewalUnits;
  }

  public long getRenewalPeriod() {
    return _renewalPeriod;
  }

  public long getAutorenewPeriod() {
    return _autoRenewPeriod;
  }

  public long getRequestExpirePeriod() {
    return _requestExpirePeriod;
  }

  public long getTransferExpirePeriod() {
    return _transferExpirePeriod;
  }

  public TimeUnit getShutdownUnits() {
    return _shutdownUnits;
  }

  public long getShutdownDelay() {
    return _shutdownDelay;
  }

  public boolean isLeasePollingEnabled() {
    return _leasePollingEnabled;
  }

  public static class Builder {
    /**
     * The defaults keep the 1:10:2:2 ratio of auto-renew to renewal to request-expire to
     * transfer-expire that scaleRenewalByPollInterval produces.
     */
    private TimeUnit _renewalUnits = LeaseMgr.RENEWAL_UNITS;
    private long _renewalPeriod = 10L;
    private long _autoRenewPeriod = 1L;
    private long _requestExpirePeriod = 2L;
    private long _transferExpirePeriod = 2L;
    private TimeUnit _shutdownUnits = LeaseMgr.SHUTDOWN_UNITS;
    private long _shutdownDelay = 1L;
    private boolean _leasePollingEnabled = true;

    public LeaseMgrConfig build() {
      if (Boolean.getBoolean(PROP_EXTENDED_LEASE_TERM) || Boolean.getBoolean(PROP_EXTENDED_LEASE_TERM_ALT)) {
        // Extended leases are refused under clustering, so build() throws rather than returning a
        // config.
        if (PLConfigParameters.ClusteringEnabled.getValue()) {
          throw new UnsupportedOperationException("Extended lease renewal period not supported when clustering is enabled");
        }
        // Captured before the override so the log line can show both the old and the new period in
        // seconds.
        var oldRenewalInSeconds = _renewalUnits.toSeconds(_renewalPeriod);
        // Any renewalPeriod set earlier is discarded and the builder itself is changed; with
        // seconds as the unit this gives 8765809 × 3600 = 31556912400, and TimeUnit.convert caps
        // at Long.MAX_VALUE instead of overflowing.
        _renewalPeriod = _renewalUnits.convert(EXTENDED_LEASE_TERM, TimeUnit.HOURS);

        PLLoggerCategory.LEASE.info("Extended lease renewal period enabled.  Overriding {} with {} in seconds",
                                    oldRenewalInSeconds, _renewalUnits.toSeconds(_renewalPeriod));
      }
      return new LeaseMgrConfig(this);
    }

    /**
     * Example: SECONDS with pollInterval 5 gives auto-renew 5, renewal 50, transfer-expire 10 and
     * request-expire 10, all in seconds; shutdown settings and polling are left unchanged.
     */
    public Builder scaleRenewalByPollInterval(TimeUnit timeUnit, long pollInterval) {
      renewalUnits(timeUnit);
      autoRenewPeriod(pollInterval);
      renewalPeriod((10L * pollInterval) / 1L);
      transferExpirePeriod((2L * pollInterval) / 1L);
      requestExpirePeriod((2L * pollInterval) / 1L);
      return this;
    }

    public Builder renewalUnits(TimeUnit renewalUnits) {
      _renewalUnits = renewalUnits;
      return this;
    }

    public Builder renewalPeriod(long renewalPeriod) {
      _renewalPeriod = renewalPeriod;
      return this;
    }

    public Builder autoRenewPeriod(long autoRenewPeriod) {
      _autoRenewPeriod = autoRenewPeriod;
      return this;
    }

    public Builder requestExpirePeriod(long requestExpirePeriod) {
      _requestExpirePeriod = requestExpirePeriod;
      return this;
    }

    public Builder transferExpirePeriod(long transferExpirePeriod) {
      _transferExpirePeriod = transferExpirePeriod;
      return this;
    }

    public Builder shutdownUnits(TimeUnit shutdownUnits) {
      _shutdownUnits = shutdownUnits;
      return this;
    }

    public Builder shutdownDelay(long shutdownDelay) {
      _shutdownDelay = shutdownDelay;
      return this;
    }

    public Builder leasePolling(boolean leasePollingEnabled) {
      _leasePollingEnabled = leasePollingEnabled;
      return this;
    }


  }

}

package com.elnovio.pl.cluster.internal;

import com.google.common.base.Preconditions;

/**
 * Calculates the appropriate timeout for operations that can encounter consecutive errors.
 */
public class TimeoutManager {

  /**
   * Stores the base timeout. I.e. the timeout when there were no consecutive errors.
   */
  private final long _baseTimeout;

  /**
   * The maximum timeout. Returned when _baseTimeout * _backoffBase^consecutiveErrors
   * would exceed it or would overflow a long.
   */
  private final long _maxTimeout;

  /**
   * The base of the backoff. The timeout will be increased according to the formula:
   * min(_baseTimeout * _backoffBase ^ consecutiveErrors, _maxTimeout)
   */
  private final double _backoffBase;

  /**
   * The largest multiplier that can be applied to _baseTimeout without overflowing a long.
   * Larger multipliers just return the max timeout.
   */
  private final long _maxMultiplier;

  /**
   * Constructor
   *
   * @param baseTimeout the base timeout.
   * @param maxTimeout maximum allowed timeout.
   * @param backoffBase The base of the backoff. Must be greater than 1.
   */
  public TimeoutManager(long baseTimeout, long maxTimeout, double backoffBase) {
    Preconditions.checkArgument(baseTimeout > 0, "baseTimeout must be positive");
    Preconditions.checkArgument(maxTimeout > 0, "maxTimeout must be positive");
    Preconditions.checkArgument(maxTimeout >= baseTimeout, "maxTimeout must be greater or equal to baseTimeout");
    Preconditions.checkArgument(backoffBase > 1, "backoffBase must be greater than 1");

    _baseTimeout = baseTimeout;
    _maxTimeout = maxTimeout;
    _backoffBase = backoffBase;
    // Largest factor for which _baseTimeout * factor still fits in a long; for example, a base of
    // 1000 gives about 9.2e15.
    _maxMultiplier = Long.MAX_VALUE / _baseTimeout;
  }

  /**
   * @param consecutiveErrors the number of consecutive errors encountered. For example, for a network request,
   * this would be the number of network requests that have failed.
   *
   * @return the timeout that the caller should apply before scheduling the next attempt of the operation.
   */
  public long getTimeout(int consecutiveErrors) {
    if(consecutiveErrors <= 0) {
      return _baseTimeout; // no exponential backoff
    }

    // Example: base 100, max 10000, backoff 2. Three errors give 2^3 = 8, so 800; seven errors
    // give 12800, capped to 10000.
    double multiplier = Math.pow(_backoffBase, consecutiveErrors);

    // Also catches Math.pow returning Infinity for large error counts, so the long product below
    // cannot overflow.
    if (multiplier > _maxMultiplier) {
      return _maxTimeout;
    }
    // The cast truncates: a backoff of 1.5 with one error yields factor 1, which is the base
    // timeout.
    return Math.min(_baseTimeout * (long)multiplier, _maxTimeout);
  }
}

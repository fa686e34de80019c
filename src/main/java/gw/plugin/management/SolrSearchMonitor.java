/*
 * Holds process-wide counts of searches and search errors in a single shared instance. It uses
 * AtomicLong counters so that threads can increment them without locking.
 */
package gw.plugin.management;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Simple monitor class for Solr searches
 */
public class SolrSearchMonitor {

  private static final SolrSearchMonitor INSTANCE = new SolrSearchMonitor();

  public static SolrSearchMonitor getInstance() {
    return INSTANCE;
  }

  private final AtomicLong _totalSearches = new AtomicLong();
  private final AtomicLong _totalSearchErrors = new AtomicLong();

  /**
   * The constructor is private, so getInstance is the only way to reach the counters.
   */
  private SolrSearchMonitor() {

  }

  public long getTotalSearches() {
    return _totalSearches.get();
  }

  public void incrementTotalSearches() {
    _totalSearches.incrementAndGet();
  }

  public long getTotalSearchErrors() {
    return _totalSearchErrors.get();
  }

  public void incrementTotalSearchErrors() {
    _totalSearchErrors.incrementAndGet();
  }
}

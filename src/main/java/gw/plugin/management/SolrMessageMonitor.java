/*
 * Keeps running counts of message sends, send errors, updated documents and deletes in one
 * process-wide instance. Each counter is an AtomicLong, so concurrent increments are not lost.
 * Getters return the current value, and nothing here resets a counter.
 */
package gw.plugin.management;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Simple monitor class for Solr messages
 */
public class SolrMessageMonitor {

  private static final SolrMessageMonitor INSTANCE = new SolrMessageMonitor();

  public static SolrMessageMonitor getInstance() {
    return INSTANCE;
  }

  private final AtomicLong _totalSends = new AtomicLong();
  private final AtomicLong _totalSendErrors = new AtomicLong();
  private final AtomicLong _totalUpdatedDocuments = new AtomicLong();
  private final AtomicLong _totalDeletes = new AtomicLong();

  /**
   * The private constructor keeps INSTANCE as the only instance, so all callers share one set of
   * counters.
   */
  private SolrMessageMonitor() {

  }

  public long getTotalSends() {
    return _totalSends.get();
  }

  public void incrementTotalSends() {
    _totalSends.incrementAndGet();
  }

  public long getTotalSendErrors() {
    return _totalSendErrors.get();
  }

  public void incrementTotalSendErrors() {
    _totalSendErrors.incrementAndGet();
  }

  public long getTotalUpdatedDocuments() {
    return _totalUpdatedDocuments.get();
  }

  public void incrementTotalUpdatedDocuments() {
    _totalUpdatedDocuments.incrementAndGet();
  }

  /**
   * Adds a whole batch in one atomic step. For example, a delta of 5 moves the total from 10 to
   * 15.
   */
  public void incrementTotalUpdatedDocuments(long delta) {
    _totalUpdatedDocuments.addAndGet(delta);
  }

  public long getTotalDeletes() {
    return _totalDeletes.get();
  }

  public void incrementTotalDeletes() {
    _totalDeletes.incrementAndGet();
  }

}

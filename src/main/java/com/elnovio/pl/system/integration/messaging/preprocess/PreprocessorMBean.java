package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.base.MoreObjects;
import com.google.common.base.Stopwatch;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.management.DistributedComponentManagerMBean;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * MBean for exposing metrics about the processing rate of messages in the messaging engine runtime.
 */
public class PreprocessorMBean extends DistributedComponentManagerMBean {

  public final static String BEAN_NAME = "com.elnovio.pl.system.integration.preprocessing:type=distributed";
  public final static String DESCRIPTION = "Message Preprocessor";

  /**
   * Callbacks for cache hit and miss notifications. This bean's own reset() never calls a
   * listener's reset(); each owner calls it when it needs to.
   */
  public interface CacheListener {
    void cacheHit();
    void cacheMiss();
    void reset();
  }

  /**
   * Nodes add and remove listeners while notifications iterate. Copy-on-write lets each
   * notification walk a snapshot, so there is no ConcurrentModificationException.
   */
  private final List<CacheListener> _cacheListeners = new CopyOnWriteArrayList<CacheListener>();

  /**
   *  Time we started this bean up.
   *  Counters reset when the bean does.
   */
  private final Stopwatch uptime = Stopwatch.createStarted();

  /**
   * A DistributedMetric for the sum of message processing nodes across all cluster nodes polling cycles.
   */
  private final AtomicLong nodePollingCycles = createLongCounter("nodePollingCycles",
      "The number of times that the message processor waits for new work to complete or new work to arrive on this node");

  /**
   * A DistributedMetric for the count of queries on unprocessed messages across all cluster nodes.
   */
  private final AtomicLong nodeQueryMessageCount = createLongCounter("nodeQueryMessageCount",
      "The number of times that the message request processor looked for unprocessed messages on this node");

  /**
   * A DistributedMetric for the count of queries on unprocessed messages that failed across all cluster nodes.
   */
  private final AtomicLong nodeQueryMessageErrorCount = createLongCounter("nodeQueryMessageErrorCount",
      "The number of times that the database query for messages failed (fatal error) on this node");

  /**
   * A DistributedMetric for the sum of messages processed across all cluster nodes.
   */
  private final AtomicLong nodeProcessMessageCount = createLongCounter("nodeProcessMessageCount",
      "The number of messages processed on this node");

  /**
   * A DistributedMetric for the sum of failures to process messages across all cluster nodes.
   */
  private final AtomicLong nodeProcessMessageErrorCount = createLongCounter("nodeProcessMessageErrorCount",
      "The number of times the processing of a message had an error on this node");

  /**
   * A DistributedMetric for the sum of contentions with processing messages across all cluster nodes.
   */
  private final AtomicLong nodeProcessMessageContentionCount = createLongCounter("nodeProcessMessageContentionCount",
      "The number of times that there was contention on a message processed on this node");

  /**
   * Static factory method to create the bean.
   *
   * @return Initialized bean.
   */
  static public PreprocessorMBean create() {
    // Construction and init() are separate steps. Callers use this factory so that init() always
    // runs on the new bean.
    PreprocessorMBean mbean = new PreprocessorMBean();
    mbean.init();
    return mbean;
  }


  /*
   * Handle reset.  Reset the uptime, and call the superclass implementation
   * to reset all the scalar metrics and histograms.
   *
   * @see com.elnovio.pl.system.management.StatefulMBeanBase#reset()
   */
  @Override
  public void reset() {
    // Guava Stopwatch.reset() zeroes the stopwatch and leaves it stopped, so start() is needed.
    // Otherwise uptime would stay at zero while the counters start counting again.
    super.reset();
    uptime.reset().start();
  }

  private PreprocessorMBean() {
    super(BEAN_NAME, DESCRIPTION);

    // Uptime is published as seconds with two decimals (see uptimeString), not as milliseconds.
    publishAttribute("uptime", "uptime", String.class, new StatefulMBeanBase.ReadonlyAttribute<String>() {
      @Override
      public String value() {
        return uptimeString();
      }});

    // The preprocessor is looked up on every call, not captured when the bean is built.
    publishOperation("nodeStatusJson", "Gets the status of the messaging processing nodes", false, null, String.class,
        args -> InternalMethods.asPreprocessorInternal(PLDependencies.getPreprocessor()).nodeStatusJson() );
    publishOperation("reset", "Resets the statistics", true, null, Void.class,
        args -> { reset(); return null; } );
  }

  /**
   * call from during each pass of the polling cycle for processing messages
   */
  public void pollingCycle() {
    nodePollingCycles.incrementAndGet();
  }

  /**
   * Gets the mbean attribute
   */
  public long getNodePollingCycles() {
    return nodePollingCycles.get();
  }

  /**
   * call when a message is processed
   */
  public void processMessage() {
    nodeProcessMessageCount.incrementAndGet();
  }

  /**
   * Gets the mbean attribute
   */
  public long getProcessMessages() {
    return nodeProcessMessageCount.get();
  }

  /**
   * call when a message had an error during processing
   */
  public void processMessageError() {
    nodeProcessMessageErrorCount.incrementAndGet();
  }

  /**
   * Gets the mbean attribute
   */
  public long getProcessMessageErrors() {
    return nodeProcessMessageErrorCount.get();
  }

  /**
   * call when a query for unprocessed messages was made
   */
  public void queryMessage() {
    nodeQueryMessageCount.incrementAndGet();
  }

  /**
   * Gets the mbean attribute
   */
  public long getQueryMessages() {
    return nodeQueryMessageCount.get();
  }

  /**
   * call when an error occurred trying to query for unprocessed messages
   */
  public void queryMessageError() {
    nodeQueryMessageErrorCount.incrementAndGet();
  }

  /**
   * Gets the mbean attribute
   */
  public long getQueryMessageErrors() {
    return nodeQueryMessageErrorCount.get();
  }

  /**
   * call when there's contention on a message
   */
  public void processMessageContention() {
    nodeProcessMessageContentionCount.incrementAndGet();
  }

  /**
   * Gets the mbean attribute
   */
  public long getProcessMessageContention() {
    return nodeProcessMessageContentionCount.get();
  }

  /**
   * @return how long this bean has been up.
   */
  public String uptimeString() {
    // Milliseconds become seconds through float division. For example, 90500 ms gives "90.50". The
    // default locale decides the decimal separator.
    return String.format("%.2f", uptime.elapsed(TimeUnit.MILLISECONDS) / 1000.0f);
  }

  /**
   * @return how long this bean has been up, in milliseconds.
   */
  public long uptime() {
    return uptime.elapsed(TimeUnit.MILLISECONDS);
  }

  public void addCacheListener( CacheListener listener ) {
    _cacheListeners.add( listener );
  }

  public void removeCacheListener(CacheListener listener) {
    _cacheListeners.remove(listener);
  }

  public void notifyCacheHit() {
    // Listeners may run concurrently on the common fork-join pool, in no fixed order, so they must
    // be thread-safe. The call returns only after every listener has run, and an exception from a
    // listener reaches the caller.
    _cacheListeners.parallelStream().forEach( e -> e.cacheHit() );
  }

  public void notifyCacheMiss() {
    _cacheListeners.parallelStream().forEach( e -> e.cacheMiss() );
  }

  @Override
  public String toString() {
    // The newline and tab in each key put every counter on its own line.
    return MoreObjects.toStringHelper(this)
        .add("\n\tnodeQueryMessageCount", nodeQueryMessageCount)
        .add("\n\tnodeQueryMessageErrorCount", nodeQueryMessageErrorCount)
        .add("\n\tnodeProcessMessageCount", nodeProcessMessageCount)
        .add("\n\tnodeProcessMessageErrorCount", nodeProcessMessageErrorCount)
        .add("\n\tnodeProcessMessageContentionCount", nodeProcessMessageContentionCount)
        .add("\n\tnodePollingCycles", nodePollingCycles)
        .add("\n\tuptime", uptimeString())
        .toString();
  }

}

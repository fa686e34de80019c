/*
 * Tracks one stream of values as three Prometheus summaries, each estimating one quantile over a
 * sliding time window in the shared default registry. Each observe feeds all three, getters read
 * current estimates, and reset unregisters them.
 */
package com.elnovio.pl.cluster.internal;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.Summary;

public class ClusterMessageQuantiles {

  /**
   * Read once at class load; with the defaults the 60-second window rotates through 6 buckets, one
   * every 10 seconds.
   */
  private static final int MAX_AGE_SECONDS = Integer.parseInt(
      System.getProperty("com.elnovio.pl.cluster.internal.ClusterMessageQuantiles.maxAge.secs", "60"));
  private static final int AGE_BUCKETS = Integer.parseInt(
      System.getProperty("com.elnovio.pl.cluster.internal.ClusterMessageQuantiles.numberOfAgeBuckets", "6"));

  private static final String P_95 = "p95";
  private static final String P_99 = "p99";
  private static final String P_99_9 = "p99_9";
  private Summary p95;
  private Summary p99;
  private Summary p99_9;

  public ClusterMessageQuantiles(String name, String help) {
    // Distinct namespaces give one name three separate metric names; each higher quantile allows a
    // tenfold smaller error.
    this.p95 = Summary.build()
        .quantile(0.95, 0.01)
        .maxAgeSeconds(MAX_AGE_SECONDS)
        .ageBuckets(AGE_BUCKETS)
        .namespace(P_95)
        .name(name)
        .help(help)
        .register();
    this.p99 = Summary.build()
        .quantile(0.99, 0.001)
        .maxAgeSeconds(MAX_AGE_SECONDS)
        .ageBuckets(AGE_BUCKETS)
        .namespace(P_99)
        .name(name)
        .help(help)
        .register();
    this.p99_9 = Summary.build()
        .quantile(0.999, 0.0001)
        .maxAgeSeconds(MAX_AGE_SECONDS)
        .ageBuckets(AGE_BUCKETS)
        .namespace(P_99_9)
        .name(name)
        .help(help)
        .register();
  }

  public void observe(double amt) {
    p95.observe(amt);
    p99.observe(amt);
    p99_9.observe(amt);
  }

  public double getP95Value() {
    // The key must equal exactly the double passed to quantile() above.
    return p95.get().quantiles.get(0.95);
  }

  public double getP99Value() {
    return p99.get().quantiles.get(0.99);
  }

  public double getP99_9Value() {
    return p99_9.get().quantiles.get(0.999);
  }

  /**
   * The summaries still accept observations afterwards, but the registry no longer exports them.
   */
  public void reset() {
    CollectorRegistry.defaultRegistry.unregister(p95);
    CollectorRegistry.defaultRegistry.unregister(p99);
    CollectorRegistry.defaultRegistry.unregister(p99_9);
  }
}

package com.elnovio.pl.system.database.dbstatistics.oracle;

/**
 * Histogram setting of one column: the number of buckets to gather.
 */
public final class OracleColumnStatisticsConfig {

  private final String _name;
  private final int _numBuckets;

  OracleColumnStatisticsConfig(String name, int numBuckets) {
    _name = name;
    _numBuckets = numBuckets;
  }

  public String getName() {
    return _name;
  }

  public int getNumBuckets() {
    return _numBuckets;
  }
}

package com.elnovio.pl.system.database.dbstatistics;

/**
 * Per-column histogram settings. Values are stored as given, with no range checks on percentage,
 * degree or bucket count.
 */
public class HistogramStatisticsConfig {

  private String _name; // name of the column
  private int _samplingPercentage;
  private int _degree;
  private int _numBuckets;

  /**
   * The constructor.
   * @param name Name of the column.
   * @param samplingPercentage Sampling percentage.
   * @param degree Degree of parallelism
   * @param numBuckets Number of buckets in histogram/frequency buckets in MCVs.
   */
  public HistogramStatisticsConfig(String name, int samplingPercentage, int degree, int numBuckets) {
    _name = name;
    _samplingPercentage = samplingPercentage;
    _degree = degree;
    _numBuckets = numBuckets;
  }

  public String getName() {
    return _name;
  }

  public int getSamplingPercentage() {
    return _samplingPercentage;
  }

  public int getDegree() {
    return _degree;
  }

  public int getNumBuckets() {
    return _numBuckets;
  }
}

package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.OracleDateIntervalPartitioningLength;
import com.elnovio.pl.system.server.config.database.OracleTablePartitioningType;

/**
 * Immutable object to hold table partitioning related settings.
 */
public class OraTablePartitioningSettings {
  private final OracleTablePartitioningType _partitioningType;
  private final String _column;
  private final int _numPartitions;
  private final OracleDateIntervalPartitioningLength _interval;


  /**
   * HASH partitioning
   *
   * @param column
   * @param numPartitions
   */
  public OraTablePartitioningSettings(String column, int numPartitions) {
    // The count is expected in 1..256. OraPartitioningSettingsImpl checks it before constructing;
    // this constructor does not.
    _partitioningType = OracleTablePartitioningType.HASH;
    _column = column;
    _numPartitions = numPartitions;
    _interval = null;
  }

  /**
   * Date Interval Partitioning
   *
   * @param column
   * @param interval
   */
  public OraTablePartitioningSettings(String column, OracleDateIntervalPartitioningLength interval) {
    _partitioningType = OracleTablePartitioningType.DATE_INTERVAL;
    _column = column;
    // -1 marks the count as not applicable, since date interval partitions are created per
    // interval rather than fixed in number. LOCAL index settings built from such a table copy this
    // value as is.
    _numPartitions = -1;
    _interval = interval;
  }

  /**
   * The type of table partitioning. Either HASH or DATE_INTERVAL
   *
   * @return _partitioningType
   */
  public OracleTablePartitioningType getPartitioningType() {
    return _partitioningType;
  }

  /**
   * Column used for partitioning
   *
   * @return _column
   */
  public String getColumn() {
    return _column;
  }

  /**
   * Number of partitions.
   *
   * @return _numPartitions or -1 if DATE_INTERVAL
   */
  public int getNumPartitions() {
    return _numPartitions;
  }

  /**
   * Date interval
   *
   * @return _interval or null if not DATE_INTERVAL
   */
  public OracleDateIntervalPartitioningLength getInterval() {
    return _interval;
  }
}

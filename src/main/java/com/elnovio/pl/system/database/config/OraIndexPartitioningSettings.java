package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.OracleIndexPartitioningLocality;
import com.elnovio.pl.system.server.config.database.OracleIndexPartitioningType;

/**
 * Immutable object to hold index partitioning related settings
 */
public class OraIndexPartitioningSettings {
  private final String _hashColumn;
  private final Integer _numPartitions;
  private final OracleIndexPartitioningType _oracleIndexPartitioningType;
  private final String _rangePartCols;
  /**
   * Range bound value lists, one per partition, ending with the MAXVALUE list added by
   * OraPartitioningSettingsImpl. Null for HASH and LOCAL.
   */
  private final String[] _rangeDefs;

  OraIndexPartitioningSettings(OracleIndexPartitioningType oracleIndexPartitioningType,
                               String hashColumn,
                               Integer numPartitions,
                               String rangePartCols,
                               String[] rangeDefs) {
    _oracleIndexPartitioningType = oracleIndexPartitioningType;
    _hashColumn = hashColumn;
    _numPartitions = numPartitions;
    _rangePartCols = rangePartCols;
    _rangeDefs = rangeDefs;
  }

  /**
   * The type of index partitioning. Either RANGE, HASH or LOCAL
   *
   * @return _oracleIndexPartitioningType
   */
  public OracleIndexPartitioningType getOracleIndexPartitioningType() {
    return _oracleIndexPartitioningType;
  }

  /**
   * Column used for hash partition. Could be same as a column in index or
   * based on table partitioning.
   *
   * @return _hashColumn or null if RANGE
   */
  public String getHashColumn() {
    return _hashColumn;
  }

  /**
   * Number of partitions.
   *
   * @return _numPartitions, or the number of range definitions if not specified
   */
  public Integer getNumPartitions() {
    // if specified use that
    if (_numPartitions != null) {
      // Only RANGE settings are built with a null count. Their count comes from the range
      // definitions below, e.g. two configured ranges plus MAXVALUE give 3.
      return _numPartitions;
    }

    // otherwise, return the number in the range definitions
    return _rangeDefs.length;
  }

  /**
   * Return partitioning locality for generating create index statement.
   *
   * @return OracleIndexPartitioningLocality or null if not applicable
   */
  public OracleIndexPartitioningLocality getPartitioningLocality() {
    // LOCAL indexes follow the table's partitions. RANGE and HASH indexes are partitioned on their
    // own, which is why they map to GLOBAL.
    switch (getOracleIndexPartitioningType()) {

      case LOCAL:
        return OracleIndexPartitioningLocality.LOCAL;

      case RANGE:
      case HASH:
        return OracleIndexPartitioningLocality.GLOBAL;

      default:
        return null;
    }
  }

  public String getRangePartitionColumns() {
    return _rangePartCols;
  }

  public String[] getRangeDefs() {
    return _rangeDefs;
  }
}

/*
 * Abstract holder of a stat's name, table id, partition number, index id and key column string;
 * subclasses supply the table name, the index name, the index name with key columns, and the table
 * id.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public abstract class BaseOperationalStat {

  private final Integer _indexID;
  final String _name;
  final Integer _id;
  private final Integer _partitionNumber;
  final String _keyColumnString;

  /**
   * The tableId argument is stored in _id, which getId returns.
   */
  BaseOperationalStat(String name, Integer tableId, Integer partitionNumber, Integer indexID, String keyColumnString) {
    _name = name;
    _id = tableId;
    _partitionNumber = partitionNumber;
    _indexID = indexID;
    _keyColumnString = keyColumnString;
  }

  public abstract String getTableName();

  public abstract String getIndexName();

  public abstract String getIndexNameAndKeyColumnString();

  public abstract Integer getTableID();

  public String getName() {
    return _name;
  }

  public Integer getId() {
    return _id;
  }

  public Integer getPartitionNumber() {
    return _partitionNumber;
  }

  public Integer getIndexID() {
    return _indexID;
  }
}

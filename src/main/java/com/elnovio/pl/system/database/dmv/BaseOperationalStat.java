/*
 * Abstract base for per-table, per-index operational statistics, holding a name, table id,
 * partition number, index id and key column string that are set once. Subclasses supply the table
 * name, index name, the combined index name and key columns, and the table ID.
 */
package com.elnovio.pl.system.database.dmv;

public abstract class BaseOperationalStat {

  /**
   * Package-private rather than private, so subclasses in this package can read name, id and key
   * column string directly.
   */
  final String _name;
  final Integer _id;
  private final Integer _partitionNumber;
  private final Integer _indexID;
  final String _keyColumnString;

  BaseOperationalStat(String name, Integer tableId, Integer partitionNumber, Integer indexID, String keyColumnString) {
    _name = name;
    // The constructor's tableId is stored as _id and returned by getId, while getTableID is left
    // to each subclass.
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

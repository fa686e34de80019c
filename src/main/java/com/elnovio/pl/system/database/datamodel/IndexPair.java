package com.elnovio.pl.system.database.datamodel;

/**
 * Encapsulates a pair of indexes - one from the database and one from the data model.
 */
public class IndexPair {
  private ColumnBasedIndexSchema _dbIndex;
  private DBColumnBasedIndex _dataModelIndex;

  /**
   * Pairs an index read from the database with its data model counterpart; neither argument is
   * checked.
   */
  public IndexPair(ColumnBasedIndexSchema dbIndex, DBColumnBasedIndex dataModelIndex) {
    _dbIndex = dbIndex;
    _dataModelIndex = dataModelIndex;
  }

  public ColumnBasedIndexSchema getDbIndex() {
    return _dbIndex;
  }

  public DBColumnBasedIndex getDataModelIndex() {
    return _dataModelIndex;
  }
}

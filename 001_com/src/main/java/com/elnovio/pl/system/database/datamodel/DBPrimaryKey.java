package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import java.util.ArrayList;
import java.util.List;

/**
 * A DBPrimaryKey object represents a primary key definition of a DBTable object.
 */
public class DBPrimaryKey {
  private AbstractDBTable _table;
  private DBKeyColumn _keyColumn;
  /**
   * Foreign keys collect in this list while the graph is built. _referencingFKs is a one-time
   * snapshot of it and stays null until notifyFullGraphBuilt runs.
   */
  private List _referencingFKList;
  private DBForeignKey[] _referencingFKs;
  private String _indexName;
  private boolean _clustered;
  /**
   * _indexName, _clustered and _indid are only set through their setters. Until then they default
   * to null, false and 0.
   */
  private int _indid;

  /**
   * Constructs a PrimaryKey object with the given arguments.
   *
   * @param table      The table to which this constraint belongs.
   * @param keyColumn  The source column of the primary key column.
   */
  DBPrimaryKey(AbstractDBTable table, SourceColumn keyColumn) {
    _table = table;
    _keyColumn = new DBKeyColumn(keyColumn, true);
    _referencingFKList = new ArrayList(2);
  }

  /**
   * Returns the table to which this constraint belongs.
   *
   * @return The table to which this constraint belongs.
   */
  public AbstractDBTable getTable() {
    return _table;
  }

  /**
   * Returns the primary key column.
   *
   * @return The primary key column.
   */
  public DBKeyColumn getKeyColumn() {
    return _keyColumn;
  }

  /**
   * Returns the physical name of the index that represents the primary key for the table associated with this constraint.
   *
   * @return The name of the index.
   */
  public String getIndexName() {
    return _indexName;
  }

  /**
   * Sets the physical name of the index that represents the primary key for the table associated with this constraint.
   *
   * @param indexName The name of the index.
   */
  public void setIndexName(String indexName) {
    _indexName = indexName;
  }

  /**
   * Returns the system index id for the index that represents the primary key for the table associated with this constraint.
   *
   * @return the system index id for the index
   */
  public int getIndid() {
    return _indid;
  }

  /**
   * Sets the system index id for the index that represents the primary key for the table associated with this constraint.
   *
   * @param indid the system index id for the index
   */
  public void setIndid(int indid) {
    _indid = indid;
  }

  /**
   * Determines whether the index that represents the primary key for the table associated with this constraint is a clustered index.
   *
   * @return true if the index is clustered.
   */
  public boolean isClustered() {
    return _clustered;
  }

  /**
   * Sets whether or not the index that represents the primary key for the table associated with this constraint is a clustered index or not.
   *
   * @param clustered True if the index is clustered or false if it is a non clustered index.
   */
  public void setClustered(boolean clustered) {
    _clustered = clustered;
  }


  /**
   * Notifies this primary key that the full graph has been built.
   */
  void notifyFullGraphBuilt() {
    // Only the first call builds the array. Keys added later through addReferencingFK never reach
    // it.
    if (_referencingFKs == null) {
      _referencingFKs = new DBForeignKey[_referencingFKList.size()];
      for (int ctr = 0; ctr < _referencingFKs.length; ctr++) {
        _referencingFKs[ctr] = (DBForeignKey) _referencingFKList.get(ctr);
      }
    }
  }

  /**
   * Adds a foreign key to this primary key.
   *
   * @param fk The foreign key being added.
   */
  void addReferencingFK(DBForeignKey fk) {
    _referencingFKList.add(fk);
  }

  /**
   * Returns the consistent children triangle checks.
   * These checks are triangle where the three vertices are tables.
   * The top is the table referenced by this primary key.
   * The other vertices are dependent on this primary key.
   * You obtain them by looking at the consistent children foreign keys.
   *
   * @return a list of complete ConsistentChildrenTriangle objects. Does NOT return partial triangles.
   */
  public ConsistentChildrenTriangle[] getConsistentChildrenTriangles() {
    // notifyFullGraphBuilt must have run on this key first. Otherwise _referencingFKs is null and
    // the loop throws NullPointerException.
    List ccList = new ArrayList();
    AbstractDBTable referencingTable, innerTable;
    DBForeignKey currFK, innerFK;
    DBPrimaryKey innerPK;
    for (int ctr = 0; ctr < _referencingFKs.length; ctr++) {
      currFK = _referencingFKs[ctr];

      referencingTable = currFK.getTable();
      // We have FK, referencingFK, along with reference to referencing table (referencingTable).
      // See if referencingTable has a primary key referenced by an FK in a table
      for (int ctr2 = 0; ctr2 < _referencingFKs.length; ctr2++) {
        // Every pair of distinct keys pointing at this table is tried. A triangle exists when the
        // first key's table references the primary key of the second key's table.
        if (ctr != ctr2) {
          innerFK = _referencingFKs[ctr2];

          innerTable = innerFK.getTable();
          innerPK = innerTable.getPrimaryKey();
          // referencedBy builds the inner key's snapshot itself, so the inner key needs no earlier
          // notification.
          if (innerPK != null && innerPK.referencedBy(referencingTable)) {
            // The referencingTable has a primary key that is referenced by some inner table's foreign key
            // Add complete triangle to list.
            addConsistentChildrenTriangleToList(ccList, referencingTable, innerTable, innerPK, currFK, innerFK);
          }
        }
      }
      // Handles a table that references its own primary key. That table serves as both left and
      // right vertex, and currFK serves as both edges to the top.
      innerPK = referencingTable.getPrimaryKey();
      if (innerPK != null && innerPK.referencedBy(referencingTable)) {
        // Add complete triangle to list.
        addConsistentChildrenTriangleToList(ccList, referencingTable, referencingTable, innerPK, currFK, currFK);
      }
    }
    return (ConsistentChildrenTriangle[]) ccList.toArray(new ConsistentChildrenTriangle[ccList.size()]);
  }

  private void addConsistentChildrenTriangleToList(List ccList, AbstractDBTable referencingTable, AbstractDBTable innerTable, DBPrimaryKey innerPK, DBForeignKey currFK, DBForeignKey innerFK) {
    AbstractDBTable leftTable = referencingTable;
    AbstractDBTable rightTable = innerTable;

    DBForeignKey leftFKToTop = currFK;
    DBForeignKey rightFKToTop = innerFK;

    // Adds one triangle for each left-table column that references the right table. Two such
    // columns give two triangles.
    SourceColumn[] outerReferencesToInner = innerPK.getReferencingColumns(leftTable);
    // The callers only get here after referencedBy returned true, so at least one column is found.
    assert outerReferencesToInner.length > 0 : "Array length expected to be > 0 for " + leftTable.getName();
    for (int ctr3 = 0; ctr3 < outerReferencesToInner.length; ctr3++) {
      ConsistentChildrenTriangle cct = new ConsistentChildrenTriangle(_table, leftTable, leftFKToTop, outerReferencesToInner[ctr3], rightTable, rightFKToTop);
      ccList.add(cct);
    }
  }

  /**
   * Adds consistent children checks to a list.
   *
   * @param list The list of checks.
   */
  public void addConsistentChildrenCheck(ConsistencyCheckList list) {
    ConsistentChildrenTriangle[] ccts = getConsistentChildrenTriangles();
    for (int ctr = 0; ctr < ccts.length; ctr++) {
      ConsistentChildrenTriangle cct = ccts[ctr];
      // Need a check for the triangle
      AbstractDBTable leftTable = cct.getLeftTable();
      AbstractDBTable rightTable = cct.getRightTable();
      SourceColumn leftSCToRight = cct.getLeftReferencingSourceColumnToRight();

      DBForeignKey leftFKToTop = cct.getLeftFKToTop();
      DBForeignKey rightFKToRotp = cct.getRightFKToTop();

      DBPrimaryKey rightPK = rightTable.getPrimaryKey();

      StringBuffer notNullSB = new StringBuffer();
      // The IS NOT NULL filter is added only for columns that are nullable in the database.
      if (leftSCToRight.isNullableInDatabase()) {
        notNullSB.append("leftTable.").append(leftSCToRight.getName()).append(" IS NOT NULL AND ");
      }

      StringBuffer sb = new StringBuffer();
      // Counts left rows that point to a right row whose reference to the top table differs from
      // the left row's own reference to the top table.
      sb.append("SELECT COUNT(*) FROM ").append(leftTable.getName()).append(" leftTable, ").append(rightTable.getName()).append(" rightTable WHERE ").append(notNullSB.toString()).append("leftTable").append(".").append(leftSCToRight.getName()).append(" = ").append("rightTable").append(".").append(rightPK.getKeyColumn().getName()).append(" AND ").append("leftTable").append(".").append(leftFKToTop.getReferencingColumn().getName()).append(" <> ").append("rightTable").append(".").append(rightFKToRotp.getReferencingColumn().getName());
      list.add(new NoMatchConsistencyCheck(sb.toString(), "Verify consistency of triangle", _table, ConsistencyCheckType.TC_CONSISTENTCHILDREN.get(), null));
    }
  }

  private boolean referencedBy(AbstractDBTable table) {
    // Builds this key's snapshot on demand in case notifyFullGraphBuilt has not yet been called.
    notifyFullGraphBuilt();

    for (int ctr = 0; ctr < _referencingFKs.length; ctr++) {
      if (table == _referencingFKs[ctr].getTable()) {
        return true;
      }
    }
    return false;
  }

  // Assumes full graph has been built.
  private SourceColumn[] getReferencingColumns(AbstractDBTable referencingTable) {
    List columnList = new ArrayList();
    for (int ctr = 0; ctr < _referencingFKs.length; ctr++) {
      if (referencingTable == _referencingFKs[ctr].getTable()) {
        columnList.add(_referencingFKs[ctr].getReferencingColumn());
      }
    }
    return (SourceColumn[]) columnList.toArray(new SourceColumn[columnList.size()]);
  }

  /**
   * Null until notifyFullGraphBuilt has run, and the array itself is returned rather than a copy.
   */
  public DBForeignKey[] getReferencingFKs() {
    return _referencingFKs;
  }
}

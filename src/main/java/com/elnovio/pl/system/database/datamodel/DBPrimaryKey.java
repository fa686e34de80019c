/*
 * Models a table's single-column primary key, the foreign keys that point at it, and the
 * consistent-children checks built from them. While the graph is built, DBForeignKey constructors
 * feed addReferencingFK. notifyFullGraphBuilt then freezes that list into an array, which the
 * triangle, column and getter methods read, so they must run after it. A triangle forms when a
 * table references this key and also references another table that itself references this key.
 * addConsistentChildrenCheck turns each triangle into a query that counts left rows whose top
 * reference disagrees with that of the right row they point at.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

import typekey.ConsistencyCheckType;

/**
 * This class is single column only; multiple column keys are not supported.
 */
public class DBPrimaryKey {

  private AbstractDBTable _table;
  private DBKeyColumn _keyColumn;
  private List<DBForeignKey> _referencingFKList;
  /**
   * Snapshot of _referencingFKList; null until notifyFullGraphBuilt runs, and foreign keys added
   * after that are not in it.
   */
  private DBForeignKey[] _referencingFKs;
    
  private final String _indexName;
  private final boolean _clustered;

  DBPrimaryKey(AbstractDBTable table, SourceColumn keyColumn) {
    _table = table;
    _keyColumn = new DBKeyColumn(keyColumn, true);
    _referencingFKList = new ArrayList<DBForeignKey>();
    // The index name and clustering flag are fixed at construction from the database's catalog
    // support.
    _indexName = DatabaseDependencies.getDatabase().getDBCatalogSupport().generatePrimaryKeyName(table.getName());
    _clustered = DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes();
  }

  public AbstractDBTable getTable() {
    return _table;
  }

  public DBKeyColumn getKeyColumn() {
    return _keyColumn;
  }

  public String getIndexName() {
    return _indexName;
  }

  public boolean isClustered() {
    return _clustered;
  }

    /*
     * Copies the collected referencing foreign keys into an array once the reference graph is complete.
     */
  void notifyFullGraphBuilt() {
    // The null check makes the copy happen once, so later calls, including those made through
    // referencedBy, reuse the first snapshot.
    if (_referencingFKs == null) {
      _referencingFKs = new DBForeignKey[_referencingFKList.size()];
      for (int i = 0; i < _referencingFKs.length; i++) {
        _referencingFKs[i] = _referencingFKList.get(i);
      }
    }
  }

  void addReferencingFK(DBForeignKey fk) {
    _referencingFKList.add(fk);
  }

  /**
   * For each referencing FK, every other referencing table that the FK's table also references
   * becomes a right table. This key is the top and the FK's table is the left. The method reads
   * _referencingFKs directly, so this key must already have been frozen.
   */
  public ConsistentChildrenTriangle[] getConsistentChildrenTriangles() {
    List ccList = new ArrayList();
    for (int i = 0; i < _referencingFKs.length; i++) {
      DBForeignKey currFK = _referencingFKs[i];
      AbstractDBTable referencingTable = currFK.getTable();
      for (int j = 0; j < _referencingFKs.length; j++) {
        if (i == j) {
          continue;
        }
        DBForeignKey innerFK = _referencingFKs[j];
        AbstractDBTable innerTable = innerFK.getTable();
        DBPrimaryKey innerPK = innerTable.getPrimaryKey();
        if ((innerPK != null) && innerPK.referencedBy(referencingTable)) {
          addConsistentChildrenTriangleToList(ccList, referencingTable, innerTable, innerPK, currFK, innerFK);
        }
      }
      // special case when leg of triangle and top of triangle are
      // same table
      DBPrimaryKey innerPK = referencingTable.getPrimaryKey();
      if ((innerPK != null) && innerPK.referencedBy(referencingTable)) {
        addConsistentChildrenTriangleToList(ccList, referencingTable, referencingTable, innerPK, currFK, currFK);
      }
    }
    return (ConsistentChildrenTriangle[]) ccList.toArray(new ConsistentChildrenTriangle
        [ccList.size()]);
  }

  //----------------------------------------------------------------------
  // Sub helpers
  //----------------------------------------------------------------------

  private void addConsistentChildrenTriangleToList(List ccList,
                                                   AbstractDBTable referencingTable,
                                                   AbstractDBTable innerTable,
                                                   DBPrimaryKey innerPK,
                                                   DBForeignKey currFK,
                                                   DBForeignKey innerFK) {
    // Callers check referencedBy first, so at least one column exists. Each such column yields its
    // own triangle, so two columns give two triangles for one FK pair.
    SourceColumn[] outerReferencesToInner =
        innerPK.getReferencingColumns(referencingTable);
    assert (outerReferencesToInner.length > 0) : "Array length expected to be > 0 for " +
        referencingTable.getName();
    for (int i = 0; i < outerReferencesToInner.length; ++i) {
      SourceColumn outerReferenceToInner = outerReferencesToInner[i];
      ConsistentChildrenTriangle cct =
          new ConsistentChildrenTriangle(_table,
              referencingTable,
              currFK,
              outerReferenceToInner,
              innerTable,
              innerFK);
      ccList.add(cct);
    }
  }

  public void addConsistentChildrenCheck(ConsistencyCheckList list) {
    ConsistentChildrenTriangle[] ccts = getConsistentChildrenTriangles();
    for (ConsistentChildrenTriangle cct : ccts) {
      AbstractDBTable leftTable = cct.getLeftTable();
      AbstractDBTable rightTable = cct.getRightTable();
      SourceColumn leftSCToRight = cct.getLeftReferencingSourceColumnToRight();
      DBForeignKey leftFKToTop = cct.getLeftFKToTop();
      DBForeignKey rightFKToRotp = cct.getRightFKToTop();
      DBPrimaryKey rightPK = rightTable.getPrimaryKey();

      StringBuilder notNullSB = new StringBuilder();
      // The IS NOT NULL guard is emitted only for columns that are nullable in the database.
      if (leftSCToRight.isNullableInDatabase()) {
        notNullSB.append("leftTable.").append(leftSCToRight.getName())
            .append(" IS NOT NULL AND ");
      }
      StringBuilder sb = new StringBuilder();
      // With left L holding R_ID to right R, and both pointing at the top through TOP_ID columns,
      // this counts joined L/R pairs where L.TOP_ID <> R.TOP_ID.
      sb.append("SELECT COUNT(*) FROM ")
          .append(leftTable.getName()).append(" leftTable, ").append(rightTable.getName()).append(" rightTable WHERE ")
          .append(notNullSB.toString()).append("leftTable").append(".").append(leftSCToRight.getName()).append(" = ")
          .append("rightTable").append(".").append(rightPK.getKeyColumn().getName()).append(" AND ")
          .append("leftTable").append(".").append(leftFKToTop
          .getReferencingColumn().getName())
          .append(" <> ").append("rightTable").append(".").append(rightFKToRotp
          .getReferencingColumn().getName());
      list.add(new NoMatchConsistencyCheck(sb.toString(),
          DisplayKey.get("Java.Web.ConsistencyCheck.ConsistentChildren"),
          _table,
          ConsistencyCheckType.TC_CONSISTENTCHILDREN,
          null));
    }
  }

  private boolean referencedBy(AbstractDBTable table) {
    // This runs on another DBPrimaryKey whose array may not yet exist, so it freezes that key
    // first.
    notifyFullGraphBuilt();
    for (int i = 0; i < _referencingFKs.length; i++) {
      DBForeignKey _referencingFK = _referencingFKs[i];
      if (table == _referencingFK.getTable()) {
        return true;
      }
    }
    return false;
  }

  private SourceColumn[] getReferencingColumns(AbstractDBTable referencingTable) {
    List columnList = new ArrayList();
    for (int i = 0; i < _referencingFKs.length; i++) {
      DBForeignKey _referencingFK = _referencingFKs[i];
      // Tables are compared by identity, and every matching FK is kept, so a table with two
      // columns referencing this key returns both.
      if (referencingTable == _referencingFK.getTable()) {
        columnList.add(_referencingFK.getReferencingColumn());
      }
    }
    return (SourceColumn[]) columnList.toArray(new SourceColumn[columnList.size()]);
  }

  public DBForeignKey[] getReferencingFKs() {
    // Returns the internal array itself, which is null before notifyFullGraphBuilt.
    return _referencingFKs;
  }
}

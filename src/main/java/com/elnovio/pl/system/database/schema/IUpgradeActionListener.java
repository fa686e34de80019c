/*
 * Callback interface told about schema changes made during an upgrade: table, column and index
 * creation, drop and rename, plus column alteration and length changes. optimize receives the
 * whole StepCollection.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;

/**
 * Listener for actions performed during an upgrade; in other words,
 * most of the methods whose names begin with "add".
 */
public interface IUpgradeActionListener
{
  String getDescription();

  void tableCreated(AbstractTable dbTable);

  /**
   * Drops and renames name the table, column or index by string, while creations and alterations
   * pass the model objects.
   */
  void tableDropped( final String tableName);

  void tableRenamed( final String tableName, final String newTableName);

  void columnCreated(DBColumn column);

  void columnDropped(final String tableName, final String columnName);

  void columnRenamed( final String tableName, final String columnName, final String newColumnName);

  void columnAltered(DBColumn column, boolean alreadyExecuted);

  void columnLengthChanged(DBColumn column);

  void indexCreated(DBColumnBasedIndex index);

  void indexDropped( final String tableName, final String indexName);

  void indexRenamed( final String tableName, final String indexName, final String newIndexName);

  void optimize(StepCollection stepCollection);
}

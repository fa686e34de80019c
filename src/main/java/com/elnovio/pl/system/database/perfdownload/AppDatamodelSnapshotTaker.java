/*
 * Builds a DatamodelSnapshot from the database's data model. Each entity table goes in as MAIN,
 * with the names of its array element tables and array owner tables; each typelist table follows
 * as TYPELIST, with empty array lists. addTable turns one table's columns and column-based indexes
 * into DM types and appends the result to the list shared by the loop, so entity tables always
 * come before typelist tables. Nothing is kept between calls.
 */
package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DMColumn;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DMIndex;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DMTable;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;

import gw.datatype.IPersistentDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Captures the application's data model, its entity and typelist tables with their columns,
 * indexes and arrays, for the performance download.
 */
class AppDatamodelSnapshotTaker {

  private AppDatamodelSnapshotTaker() {
  }

  static DatamodelSnapshot captureDatamodelSnapshot() {
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    List<DMTable> tables = new ArrayList<DMTable>();
    for (DBTable table : dataModel.getDBTables()) {
      List<String> arrayTables = new ArrayList<String>();
      for (DBArrayTable arrayTable : table.getArrayTables()) {
        // An array is recorded by the name of its element table, not by the array table itself.
        arrayTables.add(arrayTable.getArrayElementTable().getName());
      }
      List<String> arrayOwners = new ArrayList<String>();
      for (DBTable arrayOwner : table.getArrayOwners()) {
        arrayOwners.add(arrayOwner.getName());
      }
      addTable(tables, table, DMTable.TableType.MAIN, arrayTables, arrayOwners);
    }
    for (DBTypeListTable table : dataModel.getDBTypeListTables()) {
      // Typelist tables take part in no arrays, so both lists are empty.
      addTable(tables, table, DMTable.TableType.TYPELIST, Collections.<String>emptyList(), Collections.<String>emptyList());
    }
    return new DatamodelSnapshot(tables);
  }

  /**
   * Only physical columns with a persistent data type are taken; a table without any is left out.
   */
  private static void addTable(List<DMTable> tables, AbstractDBTable table, DMTable.TableType type,
                               List<String> arrayTables, List<String> arrayOwners) {
    List<DMColumn> columns = new ArrayList<DMColumn>();
    for (DBColumn column : table.getDBColumns()) {
      IPersistentDataType dataType = column.getDataType().asPersistentDataType();
      if (column.isPhysicalColumn() && dataType != null) {
        // The typekey test comes first, so a column that is both a typekey and a persistent
        // foreign key is recorded as TYPEKEY.
        DMColumn.RIConstraint constraint = column.isTypeKey() ? DMColumn.RIConstraint.TYPEKEY
            : column.isPersistentForeignKey() ? DMColumn.RIConstraint.FOREIGN_KEY : DMColumn.RIConstraint.NONE;
        // The JDBC type is mapped by constant name, so Enum.valueOf throws
        // IllegalArgumentException if DMJdbcType has no constant of that name.
        columns.add(new DMColumn(column.getName(), DMColumn.DMJdbcType.valueOf(dataType.getJdbcType().name()), constraint));
      }
    }
    // Returning here also skips the table's indexes, so a table without qualifying columns leaves
    // no trace in the snapshot.
    if (columns.isEmpty()) {
      return;
    }
    List<DMIndex> indexes = new ArrayList<DMIndex>();
    for (DBColumnBasedIndex index : table.getColumnBasedIndexes()) {
      String[] keyColumnNames = index.getKeyColumnNames();
      boolean[] ascending = index.getKeyColumnSortDirections();
      List<DMIndex.KeyColumnInfo> keyColumns = new ArrayList<DMIndex.KeyColumnInfo>();
      for (int i = 0; i < keyColumnNames.length; i++) {
        // Sort directions pair with key names by position, so the direction for keyColumnNames[i]
        // is ascending[i].
        keyColumns.add(new DMIndex.KeyColumnInfo(keyColumnNames[i], ascending[i]));
      }
      // An index with no key columns is left out.
      if (!keyColumns.isEmpty()) {
        indexes.add(new DMIndex(index.getName(), keyColumns, index.getDescription()));
      }
    }
    tables.add(new DMTable(table.getName(), type, columns, indexes, arrayTables, arrayOwners));
  }
}

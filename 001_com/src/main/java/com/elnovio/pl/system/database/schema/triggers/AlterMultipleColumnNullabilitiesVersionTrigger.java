/*
 * Generates DDL that brings the nullability of several columns of one table in line with the data
 * model within a single trigger. The constructor resolves each property to its column and its
 * metadata, keeping the two lists in the same order. isDDLNecessary fills _columnsToModify with
 * the columns that exist but differ from their metadata, and getDDLStatements reads that list, so
 * isDDLNecessary must run first on the same instance. Index drops are gathered for all configured
 * columns, while the nullability SQL covers only the mismatched ones.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlterMultipleColumnNullabilitiesVersionTrigger extends AbstractDDLVersionTrigger {

  private DBTable _dbTable;
  private List<DBColumn> _dbColumns;
  /**
   * Empty until isDDLNecessary runs. It then holds the subset of columns found to differ, in
   * metadata order.
   */
  private List<DBColumn> _columnsToModify = new ArrayList<DBColumn>();
  /**
   * Parallel to _dbColumns: entry i of each list comes from the same property.
   */
  private List<DBColumnMetadata> _columnMetadatas = new ArrayList<DBColumnMetadata>();

  public AlterMultipleColumnNullabilitiesVersionTrigger(int schemaMajorVersion,
                                                        int platformDataModelSchemaVersion,
                                                        int dataModelSchemaVersion,
                                                        IEntityType eit,
                                                        List<IEntityPropertyInfo> epis) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _dbTable = getDatabase().getDataModel().getDBTable(eit);
    _dbColumns = new ArrayList<DBColumn>();

    for (IEntityPropertyInfo epi : epis) {
      _dbColumns.add(_dbTable.getDBColumn(getColumnName(epi)));
      _columnMetadatas.add(_dbTable.getTableMetadata().getColumn(epi));
    }
  }

  @Override
  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("Alter nullability of (").append(_dbTable.getName());
    boolean first = true;
    // Each column appends its name and its old and new nullability. For example, columns A and B,
    // both nullable in the database, give "(T, A from non-nullable to nullable, B from
    // non-nullable to nullable".
    for (DBColumn dbColumn : _dbColumns) {
      if (first) {  
        sb.append(", ");
      }

      String oldNullability = dbColumn.isNullableInDatabase() ? "non-nullable" : "nullable";
      String newNullability = dbColumn.isNullableInDatabase() ? "nullable" : "non-nullable";

      sb.append(dbColumn.getName()).append(" from ").append(oldNullability).append(" to ").append(newNullability);
    }
    return sb.toString();
  }

  @Override
  protected boolean isDDLNecessary(Upgrader upgrader) {
    if (!tableExists(_dbTable.getName())) {
      return false;
    }

    for (DBColumnMetadata columnMetadata : _columnMetadatas) {
      // The column is looked up again through the metadata's column name rather than taken from
      // _dbColumns.
      DBColumn dbColumn = _dbTable.getDBColumn((columnMetadata.getColumnName()));
      if (columnExists(_dbTable.getName(), dbColumn.getName()) &&
          !doesFieldDataMatchExistingColumnIncludingNullability(columnMetadata)) {
        _columnsToModify.add(dbColumn);
      }
    }
    // True if at least one column needs a change. A missing table, or columns that all match,
    // yield false and leave the list empty.
    return _columnsToModify.size() > 0; // do we need DDL?
  }

  @Override
  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    List wrappers = new ArrayList();

    // drop any columnbased index
    Set<String> allIndexNames = new HashSet<String>();
    for (DBColumn dbColumn : _dbColumns) {
      String[] indexNames = getDBCatalogSupport().getNamesOfColumnBasedIndexesWhichIncludeColumn(_dbTable.getName(), dbColumn.getName());
      for (int index = 0; index < indexNames.length; index++) {
        allIndexNames.add(indexNames[index]);
      }
    }

    for (String indexName : allIndexNames) {
      String sql = getDBCatalogSupport().getDropIndexSQL(_dbTable.getName(), indexName);
      wrappers.add(new WrappedSQLStatement(sql, "Drop index " + indexName, SQLStatementType.TC_DROPINDEX, _dbTable.getName()));
    }

    // now change the null constraint
    String[] sqls = getDatabase().getDBCatalogSupport().getAlterColumnNullabilitySQL(_dbTable, _columnsToModify);
    for (int ctr = 0; ctr < sqls.length; ctr++) {
      String sql = sqls[ctr];
      wrappers.add(new WrappedSQLStatement(
              sql,
              getDescription(),
              SQLStatementType.TC_COLUMNNULLABILITY,
              _dbTable.getName()));
    }
    return (WrappedSQLStatement[]) wrappers.toArray(new WrappedSQLStatement[wrappers.size()]);
  }
}

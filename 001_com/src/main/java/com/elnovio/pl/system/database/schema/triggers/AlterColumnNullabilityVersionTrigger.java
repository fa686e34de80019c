/*
 * Generates DDL that changes an existing column's nullability to match the data model. The
 * constructor resolves the table, column and column metadata from the entity type and property
 * through the data model, so the database must be available when the trigger is built.
 * isDDLNecessary requires the table and column to exist and the column to differ from its
 * metadata. getDDLStatements then emits a drop for each column-based index that includes the
 * column, followed by the alter-column statements.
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
import java.util.List;

public class AlterColumnNullabilityVersionTrigger extends AbstractDDLVersionTrigger {

  private DBTable _dbTable;
  private DBColumn _dbColumn;
  private DBColumnMetadata _columnMetadata;

  public AlterColumnNullabilityVersionTrigger(int schemaMajorVersion,
                                              int platformDataModelSchemaVersion,
                                              int dataModelSchemaVersion,
                                              IEntityType eit,
                                              IEntityPropertyInfo epi) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _dbTable = getDatabase().getDataModel().getDBTable(eit);
    _dbColumn = _dbTable.getDBColumn(getColumnName(epi));
    _columnMetadata = _dbTable.getTableMetadata().getColumn(epi);
  }

  @Override
  public String getDescription() {
    // Both labels come from isNullableInDatabase. When it is true the text reads "from
    // non-nullable to nullable"; otherwise it reads "from nullable to non-nullable".
    String oldNullability = _dbColumn.isNullableInDatabase() ? "non-nullable" : "nullable";
    String newNullability = _dbColumn.isNullableInDatabase() ? "nullable" : "non-nullable";
    return "Alter nullability of " + _dbTable.getName() + "." + _dbColumn.getName() + " from " +
            oldNullability + " to " + newNullability;
  }

  @Override
  protected boolean isDDLNecessary(Upgrader upgrader) {
    if (!tableExists(_dbTable.getName())) {
      return false;
    }

    boolean columnExists = columnExists(_dbTable.getName(), _dbColumn.getName());

    // The && short-circuits, so a column absent from the database yields false without consulting
    // the metadata comparison.
    return columnExists && !doesFieldDataMatchExistingColumnIncludingNullability(_columnMetadata);
  }

  @Override
  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    List<WrappedSQLStatement> wrappers = new ArrayList<WrappedSQLStatement>();

    // drop any columnbased indexes
    String[] indexNames = getDBCatalogSupport().getNamesOfColumnBasedIndexesWhichIncludeColumn(_dbTable.getName(), _dbColumn.getName());
    // Index drops are added to the list first, so they precede the alter statements in the
    // returned array. Each drop is tagged TC_DROPINDEX and labelled with its own index name. If no
    // index includes the column, only the alter statements are returned.
    for (String indexName : indexNames) {
      String sql = getDBCatalogSupport().getDropIndexSQL(_dbTable.getName(), indexName);
      wrappers.add(new WrappedSQLStatement(sql, "Drop index " + indexName, SQLStatementType.TC_DROPINDEX, _dbTable.getName()));
    }

    // alter the column
    String[] sqls = getDatabase().getDBCatalogSupport().alterColumnSQL(_dbTable, _dbColumn).withNullability().getSql();
    // withNullability() selects the nullability variant of the alter SQL, and every returned
    // string shares the trigger description.
    for (String sql : sqls) {
      wrappers.add(new WrappedSQLStatement(
          sql,
          getDescription(),
          SQLStatementType.TC_COLUMNNULLABILITY,
          _dbTable.getName()));
    }
    return wrappers.toArray(new WrappedSQLStatement[wrappers.size()]);
  }
}

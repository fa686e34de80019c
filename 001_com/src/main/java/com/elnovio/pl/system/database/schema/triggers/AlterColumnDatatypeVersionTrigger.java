/*
 * Generates DDL that changes an existing column's data type to match the data model.
 * isDDLNecessary checks three things in order: the table exists, the column exists, and the
 * database column differs from the supplied column metadata, nullability included. When all three
 * hold, getDDLStatements asks the catalog support for alter-column SQL and wraps each resulting
 * string. The table, column and metadata are fixed at construction and shared by all three
 * methods.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * This trigger is used to change the data type on an existing column.
 * <p>
 * The DDL is only generated when the table and the column exist and the column in the database
 * does not match the column metadata of the data model.
 */
public class AlterColumnDatatypeVersionTrigger extends AbstractDDLVersionTrigger {
  /**
   * Set once in the constructor. Its name drives the existence checks and labels every wrapped
   * statement.
   */
  private AbstractTable _abstractTable;
  private DBColumn _dbColumn;
  private DBColumnMetadata _columnMetadata;

  public AlterColumnDatatypeVersionTrigger(int schemaMajorVersion,
                                           int platformDataModelSchemaVersion,
                                           int dataModelSchemaVersion,
                                           AbstractTable abstractTable,
                                           DBColumn dbColumn,
                                           DBColumnMetadata dbColumnMetadata) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _abstractTable = abstractTable;
    _dbColumn = dbColumn;
    _columnMetadata = dbColumnMetadata;
  }

  @Override
  public String getDescription() {
    _dbColumn.getName();
    DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();

    String actualDatatype = dbCatalogSupport.getCreateColumnSQL(_dbColumn, false, true);
    // The returned text shows the SQL type that the database support maps the column's data type
    // to, so it reads as "Alter datatype of T.C to" followed by that dialect type.
    actualDatatype = getDatabase().getDBSupport().getSQLType(_dbColumn.getDataType());
    return "Alter datatype of " + _abstractTable.getName() + "." + _dbColumn.getName() + " to " + actualDatatype;
  }

  @Override
  protected boolean isDDLNecessary(Upgrader upgrader) {
    if (!tableExists(_abstractTable.getName())) {
      return false;
    }

    if (!columnExists(_abstractTable.getName(), _dbColumn.getName())) {
      return false;
    }
    // True only when both table and column exist and the metadata comparison fails. A missing
    // table or column means no DDL is produced.
    return !doesFieldDataMatchExistingColumnIncludingNullability(_columnMetadata);
  }

  @Override
  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    List wrappers = new ArrayList();
    // withLength() selects the length variant of the alter SQL. The catalog support may return
    // several strings, and each becomes its own wrapper sharing this trigger's description and
    // table name.
    String[] sqls = getDatabase().getDBCatalogSupport().alterColumnSQL(_abstractTable, _dbColumn).withLength().getSql();
    for (int i = 0; i < sqls.length; i++) {
      String sql = sqls[i];
      wrappers.add(new WrappedSQLStatement(
              sql,
              getDescription(),
              SQLStatementType.TC_COLUMNNULLABILITY,
              _abstractTable.getName()));
    }
    return (WrappedSQLStatement[]) wrappers.toArray(new WrappedSQLStatement[wrappers.size()]);
  }
}

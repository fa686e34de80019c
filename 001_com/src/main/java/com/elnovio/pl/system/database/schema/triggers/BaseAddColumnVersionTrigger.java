package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

/**
 * This is a base for a few types of add-a-column VT's.  In particular they have a lot of overlap in the
 * execute logic, so some shared functionality is pushed up into this class, while data-type specific
 * logic lives in the subclasses.
 */
public abstract class BaseAddColumnVersionTrigger extends AbstractDDLVersionTrigger {

  /**
   * Table name, column name and data type fully define the added column.
   */
  protected final String _tableName;
  protected final String _columnName;
  protected final IDataType _dataType;

  public BaseAddColumnVersionTrigger(int schemaMajorVersion,
                                     int platformDataModelSchemaVersion,
                                     int dataModelSchemaVersion,
                                     IEntityPropertyInfo column) {
    // Derives the table name from the owner type's metadata, and the data type from the property's
    // column metadata.
    this(schemaMajorVersion,
         platformDataModelSchemaVersion,
         dataModelSchemaVersion,
         TableMetadata.getTableMetadata(column.getOwnersType()).getTableName(),
         getColumnName(column),
         TableMetadata.getColumnMetadata(column).getDataType());
  }

  /**
   * Create a new version trigger for adding the specified column to the specified table.
   */
  public BaseAddColumnVersionTrigger(int schemaMajorVersion,
                                     int platformDataModelSchemaVersion,
                                     int dataModelSchemaVersion,
                                     String tableName,
                                     String columnName,
                                     IDataType dataType) {
    super(schemaMajorVersion,
          platformDataModelSchemaVersion,
          dataModelSchemaVersion);

    _tableName = tableName;
    _columnName = columnName;
    _dataType = dataType;
  }

  @Override
  public String getDescription() {
    return "Add column " + _columnName + " to " + _tableName;
  }

  /**
   * DDL runs only when the table exists and the column does not, so a rerun adds nothing.
   */
  @Override
  protected boolean isDDLNecessary(Upgrader upgrader) {
    if (!tableExists(_tableName)) {
      return false;
    }
    return !columnExists(_tableName, _columnName);
  }

  @Override
  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    // The column is declared with only its SQL type; no null constraint or default is given here.
    String columnDefinition = getDBSupport().getSQLType(_dataType);
    String[] ddlSQLs = getDBCatalogSupport().getAddColumnSQL(_tableName, _columnName + " " + columnDefinition);
    String[] dmlSQLs = getDMLStatementStrings(upgrader);
    // DDL comes first and DML after it in one array, so the DML runs once the column exists. With
    // 1 DDL and 2 DML strings, the slots are 0, then 1 and 2.
    WrappedSQLStatement[] wrappers = new WrappedSQLStatement[ddlSQLs.length + dmlSQLs.length];
    for (int ctr = 0; ctr < ddlSQLs.length; ctr++) {
      wrappers[ctr] = new WrappedSQLStatement(ddlSQLs[ctr],
                                              getDescription(),
                                              SQLStatementType.TC_ADDCOLUMN,
                                              _tableName);
    }
    for (int ctr = 0; ctr < dmlSQLs.length; ctr++) {
      wrappers[ddlSQLs.length + ctr] = new WrappedSQLStatement(dmlSQLs[ctr],
                                                               getDescription(),
                                                               SQLStatementType.TC_ADDCOLUMN,
                                                               _tableName);
    }
    return wrappers;
  }

  /**
   * If there is any DML to run after the column is added, this is the place to write a sub-VT to return it.
   */
  protected String[] getDMLStatementStrings(Upgrader upgrader) {
    return getAddEncryptedColumnDMLStatements(upgrader);
  }

  /**
   * Returns SQL statements that apply encryption to an added encrypted column.  None by default.
   * @param upgrader the current upgrade process.
   * @return array of SQL statements.
   */
  protected String[] getAddEncryptedColumnDMLStatements(Upgrader upgrader) {
    return new String[0];
  }

  public String getTableName() {
    return _tableName;
  }

  public String getColumnName() {
    return _columnName;
  }

  public IDataType getDataType() {
    return _dataType;
  }
}

/*
 * Adds an entity's ID column to its table, using the platform key data type. When the database
 * supports identity columns, it appends the catalog's identity clause to the column definition.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

public class AddIDColumnVersionTrigger extends AddSourceTableColumnVersionTrigger {

  public AddIDColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit) {
    // With no explicit name, the column name is taken from the entity's ID property.
    this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, eit, getColumnName(KeyableBean.ID_DYNPROP.get(eit)));
  }

  public AddIDColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit, String idColumnName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, getTableName(eit), idColumnName, PLDataTypes.key());
  }

  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    boolean identityColumn = getDBSupport().supportsIdentity();
    // When identity is unsupported this stays empty, so the definition is just the column name and
    // SQL type.
    String identityString = identityColumn ? getDBCatalogSupport().getIdentityString() : "";

    String columnDefinition = getDBSupport().getSQLType(_dataType);
    // For column ID with SQL type T and identity clause I, the spec passed is "ID T I"; the
    // catalog may turn it into several statements.
    String[] sqls = getDBCatalogSupport().getAddColumnSQL(_tableName, _columnName + " " + columnDefinition  + identityString);

    WrappedSQLStatement[] wrappers = new WrappedSQLStatement[sqls.length];
    for (int ctr = 0; ctr < sqls.length; ctr++) {
      // Each resulting statement gets the same description and table, so instrumentation reports
      // them as one column add.
      wrappers[ctr] = new WrappedSQLStatement(sqls[ctr], "Add ID column to " + _tableName,
              SQLStatementType.TC_ADDCOLUMN, _tableName);
    }
    return wrappers;
  }

}

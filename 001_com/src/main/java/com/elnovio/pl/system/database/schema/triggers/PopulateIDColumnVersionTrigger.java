/*
 * Fills a table's physical ID column by numbering its existing rows, using one SQL statement
 * supplied by the database dialect. getDMLStatements produces nothing when the database supports
 * identity columns, or when the catalog already reports the column on the table. The numbering
 * therefore applies only where the column is still absent.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

/**
 *  Populate the physical id column on a table by row numbering.
 *  Does nothing when the database supports identity columns or when the column already exists.
 */
public class PopulateIDColumnVersionTrigger extends AbstractDMLVersionTrigger {
  private IEntityType _eit;
  private String _idColumnName;

  public PopulateIDColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit) {
    // Without an explicit name, the ID column name is taken from the entity type's ID property.
    this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, eit, getColumnName(KeyableBean.ID_DYNPROP.get(eit)));
  }

  public PopulateIDColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit, String idColumnName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _eit = eit;
    _idColumnName = idColumnName;
  }

  public String getDescription() {
    return "Populate " + getTableName(_eit) + "." + _idColumnName;
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    if (getDBSupport().supportsIdentity()) {
      return new WrappedSQLStatement[0];
    }

    if (getDBCatalogSupport().columnExists(getTableName(_eit), _idColumnName, false)) {
      return new WrappedSQLStatement[0];
    }
    WrappedSQLStatement[] sqls = new WrappedSQLStatement[1];
    // A single UPDATE whose text comes wholly from getRowNumberingSQL for this table and column;
    // its description reuses getDescription.
    sqls[0] = new WrappedSQLStatement(getDBSupport().getRowNumberingSQL(getTableName(_eit), _idColumnName),
        getDescription(), SQLStatementType.TC_UPDATE, getTableName(_eit));

    return sqls;
  }
}

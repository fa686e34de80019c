/*
 * Generates a single INSERT ... SELECT that turns each non-null foreign key of a source table into
 * a row of an edge table. isDMLNecessary adds a check that the foreign key column still exists, so
 * the copy is skipped once that column has been removed.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

/**
 * Creates associated new edge table entries when an foreign key has changed from a one to many relationship onto a many
 * to many
 */
public class CopyForeignKeyValuesToEdgeTableVersionTrigger extends AbstractDMLVersionTrigger {
  private final String _tableName;
  private final String _fkColumnName;
  private final String _edgeTableName;

  public CopyForeignKeyValuesToEdgeTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String fkColumnName, String edgeTableName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _tableName = tableName;
    _fkColumnName = fkColumnName;
    _edgeTableName = edgeTableName;
  }

  @Override
  public String getDescription() {
    return "Copies FK values from " + _tableName + "." + _fkColumnName + " as new entries in " + _edgeTableName;
  }

  @Override
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
    // The inherited checks run first, and columnExists is consulted only when they pass.
    return super.isDMLNecessary(upgrader, sqlInstrumentor) && columnExists(_tableName, _fkColumnName);
  }

  @Override
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    return new WrappedSQLStatement[]{new WrappedSQLStatement(getSQL(), getDescription(),
            SQLStatementType.TC_INSERT, _edgeTableName)};
  }

  private String getSQL() {
    // Each source row yields one edge row: id and ownerid both equal the source id, publicid is
    // copied, and beanversion starts at '0'. For example, source id 7 with key 42 becomes edge id
    // 7, ownerid 7, foreignentityid 42. Rows with a NULL key are skipped.
    String s = "INSERT INTO " + _edgeTableName + " (id, publicid, beanversion, ownerid, foreignentityid) " +
    "SELECT id, publicid, '0', id, " + _fkColumnName + " " +
    "FROM " + _tableName + " " +
    "WHERE " + _fkColumnName + " IS NOT NULL";

    return s;
  }
}

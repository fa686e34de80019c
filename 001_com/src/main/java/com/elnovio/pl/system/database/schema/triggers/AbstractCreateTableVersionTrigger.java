package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;

/**
 * This class provides functionality shared by all create table version trigger classes.
 */
public abstract class AbstractCreateTableVersionTrigger extends AbstractDDLVersionTrigger {
  public AbstractCreateTableVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion ) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * A null return means the table already exists and no create statement is needed; otherwise the
   * statement comes from createTable.
   */
  WrappedSQLStatement getSQL( String tableName, CreateTableSQL createTable ) {
    // If the table already exists, don't create the sql, meaning this trigger does not need to be run
    WrappedSQLStatement sql = null;
    boolean tableExists = tableExists( tableName );
    if ( !tableExists ) {
      sql = createTable.getCreateSQL();
    }
    return sql;
  }
}

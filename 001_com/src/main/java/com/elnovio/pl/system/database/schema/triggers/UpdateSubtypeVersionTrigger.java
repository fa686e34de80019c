/*
 * Base for DML triggers that set a table's subtype column to one fixed value during an upgrade.
 * isDMLNecessary decides whether the table needs the update, and getUpdateSubTypeStatement builds
 * the statement text that subclasses run.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.schema.Upgrader;

/**
 * <br><b>Responsibility:</b>
 * Abstract base class for all VersionTriggers that will update the 'type' column of a table to a proper value
 */
public abstract class UpdateSubtypeVersionTrigger extends AbstractDMLVersionTrigger
{
  protected static final String TYPE_COLUMN_NAME = "type";
  protected String tableName;

  public UpdateSubtypeVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName )
  {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
    this.tableName = tableName;
  }

  protected String getUpdateSubTypeStatement( String subtypeColumn, Integer subtypeKey )
  {
    StringBuffer subTypeSQL = new StringBuffer( 256 );
    // No WHERE clause is added, so every row of the table gets the value. For column subtype and
    // key 3 on table t, the result is UPDATE t SET subtype = 3. A null subtypeKey throws
    // NullPointerException at intValue.
    subTypeSQL.append( "UPDATE " ).append( tableName ).append( ' ' );
    subTypeSQL.append( "SET " ).append( subtypeColumn ).append( " = " ).append( subtypeKey.intValue() );

    return subTypeSQL.toString();
  }

  protected boolean isDMLNecessary( Upgrader upgrader, SQLInstrumentor sqlInstrumentor )
  {
    boolean result = false;
    // DML is needed only when the table exists, has a column named type, and rowFound reports a
    // row for "FROM" plus the table name. A missing or empty table skips the update.
    if( tableExists(tableName) && columnExists(tableName, TYPE_COLUMN_NAME) )
    {
      StringBuffer sql = new StringBuffer( "FROM " ).append( tableName );
      result = rowFound( upgrader.getUpgraderContext().getInstrumentation(), sql.toString(), tableName);
    }
    return( result );
  }
}

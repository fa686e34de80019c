/*
 * Gives check builders shared helpers. The two protected loops hand each SQLCheck to a singleton
 * builder: the standard one adds consistency checks to the ConsistencyCheckList, and the staging
 * one adds loader integrity checks to the given list. The static helpers resolve table names,
 * column names and the current DBSupport. Subclasses must still supply both DBCheckBuilder
 * methods.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.List;

/**
 * Helpers for check builders: table and column names, and turning a list of SQLChecks into
 * consistency checks (through the standard builder) or loader integrity checks (through the
 * staging builder).
 */
public abstract class DBCheckBuilderBase implements DBCheckBuilder
{
  protected void buildConsistencyChecks( ConsistencyCheckList ccList, List<SQLCheck> sqlChecks )
  {
    for( SQLCheck sqlCheck : sqlChecks )
    {
      // Checks are added in list order, and an empty list adds nothing.
      StandardCheckerSQLBuilder.INSTANCE.addCheck( ccList, sqlCheck );
    }
  }

  protected void buildIntegrityChecks( List<LoaderSQLIntegrityCheck> checkList, List<SQLCheck> sqlChecks )
  {
    for( SQLCheck sqlCheck : sqlChecks )
    {
      // Each check is built from the same SQLCheck, but against staging table names.
      StagingCheckerSQLBuilder.INSTANCE.addCheck( checkList, sqlCheck );
    }
  }

  protected static String getTableName( IEntityType type )
  {
    // Gives the live table name from metadata, while getStagingTableName goes through the staging
    // builder's renaming.
    return TableMetadata.getTableName( type );
  }

  protected static String getStagingTableName( IEntityType type )
  {
    return StagingCheckerSQLBuilder.INSTANCE.transformTableName( type );
  }

  protected static String getColumnName( IEntityPropertyInfo property )
  {
    return TableMetadata.getColumnName( property );
  }

  protected static DBSupport getDBSupport()
  {
    // Looked up on every call from the current database, not kept in a field.
    return DatabaseDependencies.getDatabase().getDBSupport();
  }
}

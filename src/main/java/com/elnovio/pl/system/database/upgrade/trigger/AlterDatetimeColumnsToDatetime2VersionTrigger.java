/*
 * Defines a before-upgrade trigger for minor version 5 that, on SQL Server only, changes every
 * datetime column of the regular tables to DATETIME2. It reads the candidate columns from
 * INFORMATION_SCHEMA.COLUMNS, groups them by table with their nullability, then issues one ALTER
 * COLUMN statement per column through executeRawUpdateSQL. On other database types, execute does
 * nothing.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;

import java.util.List;

public class AlterDatetimeColumnsToDatetime2VersionTrigger extends BeforeUpgradeVersionTrigger
{
  public AlterDatetimeColumnsToDatetime2VersionTrigger()
  {
    super( 5 );
  }

  @Override
  public String getDescription()
  {
    return "On SQL Server ONLY, alters all datetime columns to datetime2";
  }

  @Override
  public boolean hasVersionCheck()
  {
    return false;
  }

  @Override
  public void execute()
  {
    if( DBType.getCurrentType().isSQLServer() )
    {
      // collect the datetime columns of each regular table, with their nullability
      Multimap<String, Pair<String, Boolean>> columnsByTables = ArrayListMultimap.create();

      // Only tables with the general table prefix are kept, and those with the typelist, shadow,
      // shadow typelist, shadow extension or staging prefixes are excluded.
      List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(
        new DictionaryQueryBuilder()
          .append( "SELECT TABLE_NAME, COLUMN_NAME, IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS WHERE DATA_TYPE = 'datetime' AND " +
            "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getTypeListTablePrefix() + "%' AND " +
            "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowTablePrefix() + "%' AND " +
            "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowTypeListTablePrefix() + "%' AND " +
            "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowExtensionTablePrefix() + "%' AND " +
            "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getStagingTablePrefix() + "%' AND " +
            "TABLE_NAME LIKE '" + SchemaConstants.getConstants().getTablePrefix() + "%'" ) );
      for( DictionaryQueryRow row : rows )
      {
        String tableName = row.getColumnValue( String.class, "TABLE_NAME" );
        String columnName = row.getColumnValue( String.class, "COLUMN_NAME" );
        // Any IS_NULLABLE value other than exactly YES counts as not nullable.
        boolean nullable = row.getColumnValue( String.class, "IS_NULLABLE" ).equals( "YES" );
        columnsByTables.put( tableName, new Pair<>( columnName, nullable ) );
      }

      // ArrayListMultimap keeps each table's columns in the order the query returned them.
      for( String tableName : columnsByTables.keySet() )
      {
        // Nullability is restated in each statement so the column keeps its current NULL or NOT
        // NULL rule; for example, table Foo with column CreateTime and IS_NULLABLE NO gives ALTER
        // TABLE Foo ALTER COLUMN CreateTime DATETIME2 NOT NULL.
        columnsByTables.get( tableName ).stream()
          .map( column ->
            new StringBuilder().append("ALTER TABLE ").append(tableName)
              .append(" ALTER COLUMN ").append(column.getFirst()).append(" ")
              .append("DATETIME2").append(" ").append(!column.getSecond() ? "NOT " : "").append("NULL")
              .toString()
          )
          .forEach( this::executeRawUpdateSQL );
      }
    }
  }
}

/*
 * Checks before an upgrade for a column that the datamodel metadata no longer has but the database
 * still does. If any rows in it hold a value other than the given default, it adds a version-check
 * problem. The problem includes SQL that lists the id of each such row. The datamodel lookup is
 * static so that UpgradeRemovedBaseColumnVersionTrigger can use it to decide whether to drop the
 * column.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.datatype.GWJdbcType;

/**
 * This version check checks whether there are any rows that have a non default value in a base column that has been
 * removed.
 */
public class UpgradeRemovedBaseColumnVersionCheck extends AbstractVersionCheck
{
  private final String _tableName;
  private final String _columnName;
  private final GWJdbcType _jdbcType;
  private final Object _defaultValue;

  public UpgradeRemovedBaseColumnVersionCheck( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                               String tableName, String columnName, GWJdbcType jdbcType, Object defaultValue)
  {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _tableName = tableName;
    _columnName = columnName;
    _jdbcType = jdbcType;
    _defaultValue = defaultValue;
  }

  @Override
  protected void verifyUpgradibilityCore( Upgrader upgrader)
  {
    // Runs only when the column has left the datamodel and still exists in the database; in every
    // other case this check does nothing.
    if ( !columnExistsInDatamodel( _tableName, _columnName) && columnExists( _tableName, _columnName))
    {
      String sqlToCountNonDefaultRows = buildSqlToCountNonDefaultRows();
      Integer count = getDatabase().selectInteger( sqlToCountNonDefaultRows);
      // Any count above zero records a problem instead of throwing, so the remaining checks still
      // run.
      if ( count.intValue() > 0)
      {
        String sqlToFindNonDefaultRows = buildSqlToFindNonDefaultRows();
        String message =
          "The column \"" + _columnName + "\" of table \"" + _tableName + "\" has been removed from " +
            "the datamodel, but some rows have non-default values. Please either migrate the data to another " +
            "place, remove the non-default values, or add this column to the datamodel extensions. The SQL to " +
            "find the rows with non-default values is:\n" + sqlToFindNonDefaultRows;
        upgrader.getUpgraderContext().addVersionCheckProblem( message);
      }
    }
  }

  private String buildSqlToFindNonDefaultRows()
  {
    StringBuilder buf = new StringBuilder();
    buf.append( "SELECT id ");
    buildSqlToFilterNonDefaultRows(buf);

    return buf.toString();
  }

  private String buildSqlToCountNonDefaultRows()
  {
    StringBuilder buf = new StringBuilder();
    buf.append( "SELECT COUNT(*) ");
    buildSqlToFilterNonDefaultRows(buf);

    return buf.toString();
  }

  /**
   * Appends the WHERE clause shared by the count and find queries. With a null default, table T
   * and column C, it gives "FROM T WHERE C IS NOT NULL". Otherwise it gives "FROM T WHERE C <>
   * literal", with the literal formatted for the JDBC type. Under SQL comparison rules, rows whose
   * value is NULL do not match that second form.
   */
  private void buildSqlToFilterNonDefaultRows(StringBuilder buf)
  {
    buf.append( "FROM ").append( _tableName).append( " WHERE ").append( _columnName);
    if ( _defaultValue == null)
    {
      buf.append( " IS NOT NULL");
    }
    else
    {
      buf.append( " <> ").append( getDBSupport().getSQLStringValue( _defaultValue, _jdbcType));
    }
  }

  /**
   * Returns false when no root table is registered under tableName, and also when the table lacks
   * the column.
   */
  static boolean columnExistsInDatamodel( String tableName, String columnName)
  {
    TableMetadata table = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName( tableName);
    return table != null && table.getColumnByName( columnName) != null;
  }
}

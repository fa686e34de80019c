/*
 * Builds H2-dialect DDL statements for schema upgrades: renaming tables, columns and indexes,
 * adding, dropping and altering columns, creating and dropping sequences, removing foreign keys
 * and registering spatial function aliases. Most methods only return SQL text for the caller to
 * run. The list-based methods loop over their input and delegate each item to single-item builders
 * inherited from DBDdlSupport. Two methods use the database directly: the spatial index method
 * executes its statement, and foreign key removal reads the catalog first.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class H2DdlSupport extends DBDdlSupport {

  @Override
  public String getRenameTableSQL(String oldTableName, String newTableName) {
    return "ALTER TABLE " + oldTableName + " RENAME TO " + newTableName;
  }

  @Override
  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions) {
    List<String> sqls = new ArrayList<String>();
    for (String columnDefinition : columnDefinitions) {
      // Only the first element of the array returned for each definition is kept, so the result
      // holds exactly one statement per column definition.
      sqls.add(getAddColumnSQL(tableName, columnDefinition)[0]);
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  @Override
  public List<String> getDropColumnsSQL(String tableName, List<String> columnNames) {
    List<String> sqls = new ArrayList<String>();
    for (String columnName : columnNames) {
      sqls.addAll(getDropColumnSQL(tableName, columnName));
    }
    return sqls;
  }

  @Override
  public List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns) {
    List<String> sqls = new ArrayList<String>();
    for (DBColumn sourceColumn : dbColumns) {
      // The target nullability comes from isNullableInDatabase on each column, and the table name
      // comes from the column's own table, so the list may span several tables.
      sqls.addAll(Arrays.asList(createAlterColumnNullabilitySql(sourceColumn.getTable().getName(), sourceColumn, sourceColumn.isNullableInDatabase())));
    }
    return sqls;
  }

  @Override public String[] createAlterColumnSql(String tableName, DBColumn column, String columnName, IDataType columnType, Boolean nullOk) {
    // At least one change is required. With assertions disabled, passing both as null reaches the
    // else branch, where unboxing nullOk throws NullPointerException.
    assert columnType != null || nullOk != null;

    StringBuilder buffer = new StringBuilder();
    buffer.append("ALTER TABLE ").append(tableName);
    buffer.append(" ALTER COLUMN ").append(columnName).append(" ");
    // A type change produces, for example, "ALTER TABLE T ALTER COLUMN C <sqltype> NOT NULL", with
    // nullability restated after the type. A nullability-only change produces "ALTER TABLE T ALTER
    // COLUMN C SET NOT NULL".
    if (columnType != null) {
      buffer.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(columnType));
      if (nullOk == null) {
        // When type-changing just leave nullability unchanged.
        nullOk = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(tableName, columnName).isNullable();
      }
      buffer.append(nullOk ? " NULL" : " NOT NULL");
    } else {
      buffer.append(nullOk ? "SET NULL" : "SET NOT NULL");
    }
    // The result is always a single statement wrapped in an array to fit the inherited signature.
    return new String[]{ buffer.toString() };
  }

  @Override
  public List<String> getAlterColumnTypeSQL(List<DBColumn> dbColumns) {
    List<String> sqls = new ArrayList<String>();
    for (DBColumn sourceColumn : dbColumns) {
      sqls.addAll(Arrays.asList(createAlterColumnTypeSql(sourceColumn.getTable(), sourceColumn, sourceColumn.getDataType())));
    }
    return sqls;
  }

  @Override
  protected String constructCreateColumnSQL(DBColumn dbColumn, StringBuilder defaultClause, String columnNullString) {
    // The pieces are joined as name, a space, the H2 SQL type, the default clause and the null
    // string. For identity columns the null string passes through getIdentityString unchanged, so
    // no extra identity keyword is emitted.
    return dbColumn.getName() + ' ' +
        DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType()) + defaultClause +
        (dbColumn.isIdentity() ? getIdentityString(columnNullString) : columnNullString);
  }

  private String getIdentityString(String columnNullString) {
    return columnNullString;
  }

  @Override
  protected String getColumnNullString(DBColumn dbColumn) {
    // Identity columns are always forced to " NOT NULL ", whatever the superclass would return for
    // them.
    if (dbColumn.isIdentity()) {
      return " NOT NULL ";
    } else {
      return super.getColumnNullString(dbColumn);
    }
  }

  @Override
  public void createColumnBasedSpatialIndex(AbstractTable table, String columnName, String indexName, GWJdbcType jdbcType) {
    // This is an ordinary single-column index with one true flag in each flag array. It is
    // executed immediately rather than returned as SQL.
    String sql = getCreateColumnBasedIndexSQL(table, table.getName(), false, indexName, new String[] {columnName}, new boolean[] {true}, new boolean[] {true}, false, false);
    DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  @Override
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName) {
    return new String[]{"ALTER TABLE " + tableName + " ALTER COLUMN " + oldColumnName + " RENAME TO " + newColumnName};
  }

  @Override
  public String getCreateSequenceSQL(String sequenceName) {
    return "CREATE SEQUENCE " + sequenceName;
  }

  @Override
  public String getDropSequenceSQL(String sequenceName) {
    return "DROP SEQUENCE " + sequenceName;
  }

  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    return "ALTER INDEX " + oldIndexName + " RENAME TO " + newIndexName;
  }

  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    // For skipped tables the method returns null rather than an empty array, so callers must check
    // for null.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) ||
        tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_()) ||
        tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null; // staging, typelist and shadow tables are skipped
    }

    // read the actual foreign key names from the catalog
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR},
        "SELECT FK_NAME FROM INFORMATION_SCHEMA.CROSS_REFERENCES WHERE FKTABLE_NAME = '" + tableName.toUpperCase().replace("'", "''") + "'");
    // The catalog query upper-cases the table name to match how H2 stores unquoted identifiers,
    // and it doubles single quotes so the name stays inside the literal. Each FK_NAME becomes one
    // drop statement, so a table without foreign keys yields an empty array.
    List<String> sqls = new ArrayList<String>();
    for (Object[] row : results) {
      String fkName = (String) row[0];
      sqls.add(getDropForeignKeyByFKNameSQL(tableName, fkName));
    }

    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * Each alias is dropped with IF EXISTS before it is created, so the sequence succeeds on a first
   * run and on repeat runs. The CREATE statements bind each alias to a static method of the named
   * helper class.
   */
  @Override
  public String[] getUpgradeConcludingDDL() {
    // re-register the spatial function aliases
    return new String[] {
        "DROP ALIAS IF EXISTS ST_DISTANCE",
        "DROP ALIAS IF EXISTS ST_POINT",
        "DROP ALIAS IF EXISTS ST_WITHIN_POLYGON",
        "DROP ALIAS IF EXISTS ST_LONGITUDE",
        "DROP ALIAS IF EXISTS ST_LATITUDE",
        "CREATE ALIAS ST_DISTANCE FOR \"" + H2DistanceFunction.class.getName() + ".Distance\"",
        "CREATE ALIAS ST_POINT FOR \"" + H2PointFunction.class.getName() + ".Point\"",
        "CREATE ALIAS ST_WITHIN_POLYGON FOR \"" + H2PointInPolyFunction.class.getName() + ".PointInPoly\"",
        "CREATE ALIAS ST_LONGITUDE FOR \"" + H2LongitudeFunction.class.getName() + ".Longitude\"",
        "CREATE ALIAS ST_LATITUDE FOR \"" + H2LatitudeFunction.class.getName() + ".Latitude\""
    };
  }
}

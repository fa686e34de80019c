/*
 * Builds the PostgreSQL forms of the DDL that the schema upgrader needs: column, sequence, rename,
 * nullability and type changes, index and constraint creation, and index and foreign-key drops.
 * Most methods only return SQL text for the caller to run. The index-creating methods instead run
 * their statements at once through the database accessor. Table and index tablespaces come from
 * the upgrader's dataspace configuration, looked up on each call. A unique index flagged as
 * deferrable is created first and then adopted by a constraint of the same name, so that order
 * must hold. Foreign-key drops read the constraint names from the system catalog.
 */
package com.elnovio.pl.system.database.support;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DBDdlSupport for PostgreSQL
 */
public class PostgreSQLDdlSupport extends DBDdlSupport {

  /**
   * Get PostgreSQL specific parameters for creating a table.
   * This is where dataspace can be configured per table type.
   *
   * @param table - the table being created
   * @return the TABLESPACE clause, or blank if no dataspace is configured.
   */
  @Override
  protected String getAdditionalCreateTableClauses(AbstractTable table) {
    // The dataspace is resolved per table. A null or empty name gives an empty string, so no
    // clause is added. A name such as ts1 gives " TABLESPACE ts1", with a leading space so it can
    // be appended directly.
    String tableDataspace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getTableDataspace( table );
    if( !Strings.isNullOrEmpty(tableDataspace)) {
      return " TABLESPACE " + tableDataspace;
    }
    return "";
  }

  /**
   * Get PostgreSQL specific string for constructing a column definition within a create table DDL.
   *
   * @param dbColumn - the column being populated
   * @param sDefaultClause - the potential default clause text.
   * @param sColumnTypeNullString - the potential column null text.
   * @return the column definition
   */
  @Override
  protected String constructCreateColumnSQL(DBColumn dbColumn, StringBuilder sDefaultClause, String sColumnTypeNullString) {
    String type;
    // Identity columns become PostgreSQL serial pseudo-types, which supply their own sequence and
    // default. Any JDBC type other than INTEGER or BIGINT is rejected.
    if (dbColumn.isIdentity()) {
      GWJdbcType gwJdbcType = dbColumn.getDataType().asPersistentDataType().getJdbcType();
      if (gwJdbcType == GWJdbcType.INTEGER) {
        type = "SERIAL";
      } else if (gwJdbcType == GWJdbcType.BIGINT) {
        type = "BIGSERIAL";
      } else {
        throw new IllegalStateException("Expected an identity column to be an INTEGER or a BIGINT");
      }
    } else {
      // Non-identity columns use the generic type mapping from the active database support.
      type = DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType());
    }
    // The default and null texts are joined as given, so they must bring their own leading spaces.
    // For example, ID with BIGSERIAL, an empty default and " NOT NULL" gives "ID BIGSERIAL NOT
    // NULL".
    return dbColumn.getName() + ' ' + type + sDefaultClause.toString() + sColumnTypeNullString;
  }

  @Override
  public String getCreateSequenceSQL(String sequenceName) {
    return "CREATE SEQUENCE " + sequenceName;
  }

  @Override
  public String getDropSequenceSQL(String sequenceName) {
    // IF EXISTS turns dropping a missing sequence into a no-op instead of an error.
    return "DROP SEQUENCE IF EXISTS " + sequenceName;
  }

  @Override
  public String getRenameTableSQL(String sOldTableName, String sNewTableName) {
    return "ALTER TABLE " + sOldTableName + " RENAME TO " + sNewTableName;
  }

  @Override
  public String[] getAddColumnsSQL(String sTableName, java.util.List<String> columnsDefinitions) {
    // All definitions go into one statement. For example, table T with ["A int", "B text"] gives
    // "ALTER TABLE T ADD COLUMN A int, ADD COLUMN B text".
    return new String[] {"ALTER TABLE " + sTableName + " ADD COLUMN " + Joiner.on(", ADD COLUMN ").join(columnsDefinitions)};
  }

  @Override
  public List<String> getDropColumnsSQL(String tableName, List<String> columnNames) {
    // Same single-statement pattern as adding columns, e.g. "ALTER TABLE T DROP COLUMN A, DROP
    // COLUMN B".
    return Collections.singletonList("ALTER TABLE " + tableName + " DROP COLUMN " + Joiner.on(", DROP COLUMN ").join(columnNames));
  }

  @Override
  public List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns) {
    // The database specific SQL for altering the nullability of a column.
    StringBuilder updateStatement = new StringBuilder();
    // The table name is taken from the first column only, so every column must belong to that
    // table. An empty list throws IndexOutOfBoundsException here.
    updateStatement.append("ALTER TABLE ").append(dbColumns.get(0).getTable().getName());

    boolean first = true;
    for (DBColumn dbColumn : dbColumns) {
      if (first) {
        first = false;
      } else {
        updateStatement.append(",");
      }
      // A column nullable in the database gets DROP NOT NULL, otherwise SET NOT NULL. For example,
      // nullable A and non-null B give "ALTER TABLE T ALTER COLUMN A DROP NOT NULL, ALTER COLUMN B
      // SET NOT NULL".
      updateStatement.append(" ALTER COLUMN ").append(dbColumn.getName()).append( dbColumn.isNullableInDatabase() ? " DROP " :  " SET " ).append("NOT NULL" );
    }
    return Collections.singletonList(updateStatement.toString());
  }

  @Override
  public String[] createAlterColumnSql(String sTable, DBColumn dbColumn, String sColumnName, IDataType newType, Boolean nullable) {
    StringBuilder sb = new StringBuilder();
    sb.append("ALTER TABLE ").append(sTable)
        .append(" ALTER COLUMN ").append(sColumnName);
    // True while the header's trailing "ALTER COLUMN col" still waits for an action, so the
    // nullability action can reuse it.
    boolean bAlterCommandAppended = true;
    if (newType != null) {
      // The type change uses up the open ALTER COLUMN clause, so a later nullability change must
      // start a new one.
      bAlterCommandAppended = false;
      String sType = DatabaseDependencies.getDatabase().getDBSupport().getSQLType(newType);
      appendSetDataType(sb, sColumnName, sType);
    }
    if (nullable != null) {
      if (!bAlterCommandAppended) {
        // For example, a type change plus nullable=false on C gives "ALTER TABLE T ALTER COLUMN C
        // SET DATA TYPE t USING C::t, ALTER COLUMN C SET NOT NULL".
        sb.append(", ALTER COLUMN ").append(sColumnName);
      }
      sb.append( nullable ? " DROP " : " SET " ).append("NOT NULL" );
    }
    return new String[]{sb.toString()};
  }

  @Override
  public List<String> getAlterColumnTypeSQL( List<DBColumn> columns) {
    StringBuilder updateStatement = new StringBuilder();
    // As with the nullability SQL, the name comes from the first column: the list must be
    // non-empty and every column must be on one table.
    updateStatement.append("ALTER TABLE ").append(columns.get(0).getTable().getName());
    boolean first = true;
    for (DBColumn column : columns) {
      if (first) {
        first = false;
      } else {
        updateStatement.append(",");
      }
      String sColName = column.getName();
      // The target type is the column's current data-model type, mapped by the generic database
      // support.
      String sType = DatabaseDependencies.getDatabase().getDBSupport().getSQLType(column.getDataType());
      updateStatement.append(" ALTER COLUMN ").append(sColName);
      //NOTE the ::sType section is used to automatically cast existing data into the new type
      appendSetDataType(updateStatement, sColName, sType);
    }
    return Collections.singletonList(updateStatement.toString());
  }

  private void appendSetDataType(StringBuilder sb, String sColName, String sType) {
    // Callers must already have appended "ALTER COLUMN col". For example, C and numeric(10,2)
    // append " SET DATA TYPE numeric(10,2) USING C::numeric(10,2)".
    sb.append(" SET DATA TYPE ").append(sType)
        .append(" USING ").append(sColName).append("::").append(sType);
  }

  @Override
  public void createColumnBasedIndex(AbstractTable _table, DBColumnBasedIndex indexDefinition, boolean createOnline) {
    // Expression indexes are always created as unique, with a generated expression wrapped in the
    // double parentheses that PostgreSQL requires. They skip both the base creation path and the
    // deferrable-constraint step.
    if(indexDefinition.isExpression()) {
      String sSql = "CREATE UNIQUE INDEX " + indexDefinition.getName() + " ON " + _table.getName() + " ((" + PostgreSQLUniqueExpressionIndexGenerator.generateExpressionForIndex(indexDefinition.getKeyColumns()) + "))";
      DatabaseDependencies.getDatabaseAccessor().update(sSql);
      return;
    }
    // The index must exist before the constraint below can adopt it with USING INDEX.
    super.createColumnBasedIndex(_table, indexDefinition, createOnline);
    if( shouldCreateConstraintForIndex( indexDefinition ) ) {
      // The deferrable constraint takes the same name as the index it is built on
      String indexAndConstraintName = indexDefinition.getName();
      DatabaseDependencies.getDatabaseAccessor().update(
          getSQLForCreatingDeferrableUniqueConstraint(_table.getName(), indexAndConstraintName));
    }
  }

  public String getSQLForCreatingDeferrableUniqueConstraint(String tableName, String indexAndConstraintName)  {
    // For example, table T and name IX give "ALTER TABLE T ADD CONSTRAINT IX UNIQUE USING INDEX IX
    // DEFERRABLE INITIALLY IMMEDIATE". The constraint is checked at once unless a transaction runs
    // the SET CONSTRAINTS ALL DEFERRED statement below.
    return "ALTER TABLE " + tableName + " ADD CONSTRAINT " + indexAndConstraintName
          + " UNIQUE USING INDEX " + indexAndConstraintName
          + " DEFERRABLE INITIALLY IMMEDIATE";
  }

  public static boolean shouldCreateConstraintForIndex(DBColumnBasedIndex indexDefinition) {
   // Static, so callers can decide on constraint creation without an instance.
   return indexDefinition.isPostgreSQLDeferrable();
  }

  @Override
  public String getSetDeferValidateAllConstraintsSQL() {
    // In PostgreSQL this affects only constraints declared DEFERRABLE, and only until the current
    // transaction ends.
    return "SET CONSTRAINTS ALL DEFERRED";
  }

  @Override
  public String getSetValidateImmediateAllConstraintsSQL() {
    return "SET CONSTRAINTS ALL IMMEDIATE";
  }

  @Override
  public String getAdditionalCreateIndexDDLOptionsSQL(boolean unique, boolean uniqueWithNulls, String currentTableName, String indexName, String[] keyColumnNames, boolean[] keyColumnAscendings, boolean createOnline) {
    // The table is found by name in the data model, and the index dataspace is looked up apart
    // from the table's. The uniqueness, key and online arguments do not change the result.
    String tableDataspace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getIndexDataspace((AbstractTable)DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get(currentTableName));
    if( !Strings.isNullOrEmpty(tableDataspace)) {
      return " TABLESPACE " + tableDataspace;
    }
    return "";
  }

  @Override
  public void createColumnBasedSpatialIndex(AbstractTable _table, String _columnName, String _indexName, GWJdbcType jdbcType) {
    // Spatial columns are indexed with the GiST access method.
    String sSql = "CREATE INDEX " + _indexName + " ON " + _table.getName() + " USING GIST (" + _columnName + ")";

    String tableDataspace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getIndexDataspace(_table);
    // The tablespace clause follows the USING clause, as PostgreSQL's CREATE INDEX grammar
    // requires.
    if( !Strings.isNullOrEmpty(tableDataspace)) {
      sSql = sSql + " TABLESPACE " + tableDataspace;
    }

    DatabaseDependencies.getDatabaseAccessor().update(sSql);
  }

  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    // PostgreSQL index names are unique within a schema, so the table name is not needed.
    return "ALTER INDEX " + oldIndexName + " RENAME TO " + newIndexName;
  }

  @Override
  public List<String> getDropIndexSQL(String tableName, String indexName) {
    // Make sure the table exists in the current or freshly built schema
    DatabaseSchema schema = Upgrader.isUpgradeInProgress() ? Upgrader.getActiveContext().getDatabaseSchema() : DatabaseDependencies.getDatabase().getDBSchemaHolder().getOrCreateLatestDatabaseSchema();
    TableSchema tableSchema = schema.getTable(tableName);
    if (tableSchema == null) {
      tableSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchema().getTable(tableName);
      if( tableSchema == null ) {
        throw new IllegalStateException("Table does not exist: " + tableName);
      }
    }
    // The constraint is dropped first because PostgreSQL refuses to drop an index that backs a
    // constraint. CASCADE also removes foreign keys that depend on it. IF EXISTS lets both
    // statements pass for a plain index or one already gone.
    return Arrays.asList("ALTER TABLE " + tableName + " DROP CONSTRAINT IF EXISTS " + indexName + " CASCADE", "DROP INDEX IF EXISTS " + indexName);
  }

  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    // Get the list of all foreign key names defined within the table except for staging table, typelist table, or shadow table.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_())
        || tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_())
        || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())){
      // Null, not an empty array, means there is nothing to drop: staging, typelist and shadow
      // tables get null, as does a table with no foreign keys. Callers must check for null.
      return null;
    }
    DictionaryQueryBuilder dictionaryQueryBuilder = PostgreSQLCatalogSupport.getAllForeignKeyConstraintSQL(tableName);
    // Each catalog row describes one foreign-key constraint of the table, with its name in the
    // conname column.
    List<DictionaryQueryRow> fkResultSet = DatabaseDependencies.getDatabaseAccessor().readDictionary(dictionaryQueryBuilder);

    if (fkResultSet.isEmpty()) {
      return null;
    } else {
      StringBuilder sbDropFkByTable = new StringBuilder();
      sbDropFkByTable.append("ALTER TABLE ").append(tableName);
      boolean bFirstFK = true;
      for (DictionaryQueryRow fkRow : fkResultSet) {
        if (bFirstFK) {
          bFirstFK = false;
        } else {
          sbDropFkByTable.append(",");
        }
        // For example, F1 and F2 on T give the single statement "ALTER TABLE T DROP CONSTRAINT F1,
        // DROP CONSTRAINT F2".
        sbDropFkByTable.append(" DROP CONSTRAINT ").append(fkRow.getColumnValue(String.class, "conname"));
      }
      return new String[]{sbDropFkByTable.toString()};
    }
  }
}

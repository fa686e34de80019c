/*
 * Declares the catalog and DDL operations a database back end provides. These are existence checks
 * for tables, columns, indexes, views, keys, sequences and procedures, builders that return
 * statement text, schema and statistics readers, instrumentation page export, and translation
 * between logical and physical tablespace names. Many operations come with a supports... or
 * ...Applicable query reporting whether the back end offers that feature. Statement builders
 * return a String, or a String[] where one change may need several statements. The raw index rows
 * returned keyed by table name have the element type that getColumnBasedIndexSchemas accepts,
 * which turns them into index schemas.
 */
package com.elnovio.pl.system.database;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.pl.system.database.datamodel.AbstractDBIndex;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.AlterColumn;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;

import gw.api.database.DatabaseRow;
import gw.api.database.StatisticsComparator;
import gw.api.database.TableStatistics;
import gw.util.CaseInsensitiveSet;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DBCatalogSupport {
  // ==> DDL catalog functions
  public boolean tableExists(String tableName);
  /**
   * Takes the same table name as tableExists but reports a separate pending status, so the two
   * answers are independent booleans.
   */
  public boolean isTableInPendingState(String tableName);
  public String getRenameTableSQL(String oldTableName, String newTableName);
  public String getDropTableSQL(String tableName);

  public String getCreateTableSQL(String tableName, String commentText, String extraClause, boolean logData);
  /**
   * Takes the same four arguments as getCreateTableSQL plus an explicit physical tablespace name,
   * where the plain variant names none.
   */
  public String getCreateTableSQLSpecifyingPhysicalTablespace(String tableName,
                                                              String commentText,
                                                              String extraClause,
                                                              boolean logData,
                                                              String physicalTablespaceName);

  public boolean supportsAlterTableDegree();
  /**
   * Paired with supportsAlterTableDegree above; newDegree is the requested degree as a plain int.
   */
  public String getAlterTableDegreeSQL(String tableName, int newDegree);

  public int getTableBlockCount(String tableName);
  /**
   * Capability test for getTableBlockCount, which returns an int count for one table name.
   */
  public boolean supportsGetTableBlockCount();

  /**
   * Reads one table's schema by name; buildDatabaseSchema near the end does the same for an array
   * of names into a DatabaseSchema.
   */
  public TableSchema buildTableSchema(String tableName);

  public boolean supportsCalculateDatabaseRowSize();
  /**
   * Returns void, so any computed size is delivered through the DatabaseRow passed in rather than
   * as a return value; guarded by supportsCalculateDatabaseRowSize.
   */
  public void calculateDatabaseRowSize(DatabaseRow row);

  /**
   * Limits per table are reported as ints, one for column count and one for row size.
   */
  public int getMaximumNumberOfColumnsPerTable();
  public int getMaximumRowSizePerTable();

  public boolean columnExists(String tableName, String columnName);
  /**
   * The two-argument overload omits the checkVirtual flag, which selects whether virtual columns
   * count as existing.
   */
  public boolean columnExists(String tableName, String columnName, boolean checkVirtual);
  public int getMaxColumnNameLength();
  public String[] getDropColumnSQL(String tableName, String columnName);
  /**
   * Multi-column form of getDropColumnSQL; both return a String[] because dropping can take more
   * than one statement.
   */
  public String[] getDropColumnsSQL(String tableName, String[] columnNames);
  public boolean supportsTablesWithUnusedColumns();
  public boolean supportsReverseIndexes();
  /**
   * Returns a single statement, unlike the column drops; it relates to
   * supportsTablesWithUnusedColumns and getUnusedColumnCountForTable.
   */
  public String getDropUnusedColumnsSQL(String tableName);
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName);
  public String[] getAddColumnSQL(String tableName, String dbColumn);
  /**
   * Column definitions arrive here as ready strings, while getCreateColumnSQL below builds one
   * definition from a DBColumn.
   */
  public String[] getAddColumnsSQL(String tableName, List<String> dbColumns);
  /**
   * The two flags decide whether the built definition carries the default prefix and the NOT NULL
   * clause.
   */
  public String getCreateColumnSQL(DBColumn dbColumn, boolean includeDefaultPrefix, boolean includeNotNull);
  public ColumnSchema[] getColumnSchemas(String tableName);

  public String getColumnTypeMatchesSQL(String tableName, SourceColumn srcColumn,
                                        boolean ignoreScaleDifferences,
                                        boolean ignoreNullabilityDifferences);
  /**
   * Same comparison as the overload above, but takes column metadata instead of a table name and
   * source column; the two flags relax the match on scale and on nullability.
   */
  public String getColumnTypeMatchesSQL(DBColumnMetadata metadata,
                                        boolean ignoreScaleDifferences,
                                        boolean ignoreNullabilityDifferences);

  public String getIdentityString();

  public boolean supportsAlteringColumnNullability();
  /**
   * Works on a whole table with the list of its currently nullable columns, returning a String[]
   * of statements.
   */
  public String[] getAlterColumnNullabilitySQL(AbstractTable dbTable, java.util.List<DBColumn> existingNullableColumns);

  public boolean supportsAlteringColumnLength();
  /**
   * Returns an AlterColumn object rather than statement text; guarded by
   * supportsAlteringColumnLength.
   */
  public AlterColumn alterColumnSQL(AbstractTable dbTable, DBColumn dbColumn);

  public boolean isLengthApplicableForLOBColumns();

  /**
   * Compares a column as the database holds it with the column the tools expect.
   */
  public boolean areColumnTypesAlterCompatible(ColumnSchema databaseColumn,
                                               SourceColumn dbToolsColumn);
  /**
   * The boxed Boolean return type allows a null result, which a caller unboxing it must handle; it
   * may also throw the checked GWLifecycleException.
   */
  public Boolean areUnicodeColumnsUsed() throws GWLifecycleException;
  /**
   * Takes an owner in addition to table and column, unlike the other existence checks.
   */
  public boolean sequenceOrIdentityExists(String owner, String tableName, String columnName);
  public String getCreateSequenceSQL(String sequenceSourceCode);
  public String getCreateJavaSourceSQL(String javaSourceName, String sourceCode);
  public String getDropJavaSourceSQL(String javaSourceName);

  public String getCreateFunctionSQL(String functionName, String sourceCode);
  public String getDropFunctionSQL(String functionName);

  public String getDropSequenceSQL(String sequenceName);
  public boolean supportsSequences();

  public List<String> getAllSequenceNames();
  public List<StoredProcedureSchema> getAllStoredProcedures();
  /**
   * The two booleans choose which kind of statement is produced for the given index.
   */
  public String getAlterIndexLoggingAndParallelStatement(
      DBColumnBasedIndex dbIndex,
      boolean generateLoggingStatement,
      boolean generateNonLoggingParallelStatement);

  public String[] getNamesOfAllExistingIndexes(String tableName);
  public String[] getNamesOfColumnBasedIndexesWhichIncludeColumn(String tableName, String columnName);
  public ColumnBasedIndexSchema[] getColumnBasedIndexesWhichIncludeColumn(String tableName, String columnName);
  /**
   * Takes the expected table model and returns index definitions as DBColumnBasedIndex objects,
   * unlike the name-based lookups above.
   */
  public DBColumnBasedIndex[] getAllMissingIndexes(AbstractDBTable dbTable);
  public int getMaxIndexNameLength();
  public String getDropIndexSQL(String tableName, String indexName);
  public boolean supportsClusteredIndexes();
  public boolean supportsPartitionedIndexes();
  public WrappedSQLStatement[] getAddAllIndicesSQL(AbstractDBTable dbTable);
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName);
  public List<ColumnBasedIndexSchema> getColumnBasedIndexSchemas(TableSchema dbTable, List<RawColumnBasedIndexRow> rows);
  /**
   * Per-column settings come as the columnNames, ascending and nullable arrays read side by side,
   * plus tablespace, clustering and compression options.
   */
  public String getCreateColumnBasedIndexSQL(String tableName,
                                             boolean unique, boolean setToNoLogging,
                                             String indexName,
                                             String[] columnNames,
                                             boolean[] ascending,
                                             boolean[] nullable,
                                             String tablespaceName,
                                             boolean partitionAcrossCluster,
                                             boolean indexCompressNonUnique);
  /**
   * Overload that takes the table and index models instead of spelling out each option.
   */
  public String getCreateColumnBasedIndexSQL(AbstractTable dbTable,
                                             DBColumnBasedIndex index,
                                             boolean setToNoLogging);
  public int getIndexBlockCount(AbstractDBIndex dbIndex);
  /**
   * Returns a boolean outcome for the requested ForceIndexNode.
   */
  public boolean forceIndex(ForceIndexNode nodeToForce);
  public boolean requiresColumnBasedIndexesToBeDroppedOnKeyColumnRename();
  /**
   * Per-index form of the table-wide question above, taking one index schema.
   */
  public boolean requiresColumnBasedIndexToBeDroppedOnKeyColumnRename(com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema columnBasedIndexSchema);

  public boolean tablespacesApplicable();
  public void verifyOrCreateTablespaces();
  public String getTablespaceForTable(String tableName);
  public String getLobTablespaceForTable(String tableName);
  public int getUnusedColumnCountForTable(String tableName);

  public boolean viewExists(String viewName);
  public String getDropViewSQL(String viewName);
  
  public boolean isBackingIndexRequiredForConstraint();

  public boolean primaryKeyExists(String tableName);
  public String getPrimaryKeyNameFromDatabase(String tableName);
  public String getDropForeignKeyByFKNameSQL(String tableName, String dbConstraintName);
  /**
   * Returns a two-dimensional String array rather than a flat list of names.
   */
  public String[][] getForeignKeyInfoFromPKTable(String foreignKeyTableName);
  public String[] getDropAllForeignKeysSQL(String tableName);
  public String getForeignKeyConstraintNameSQL(String tableName, String tableNameField);
  public String[] getDropReferencingForeignKeysSQL(String tableName);
  public String[] getDropNonSelfReferencingForeignKeysSQL(String tableName);
  public String getDropPrimaryKeySQL(String tableName);
  public String getCreateForeignKeySQL(String referencingTableName, DBForeignKey foreignKey);
  public String getCreatePrimaryKeySQL(String tableName, DBPrimaryKey dbPrimaryKey, String indexTablespace);
  /**
   * The TableSchema named in full here is the same type imported at the top.
   */
  public String getEnableConstraintSQL(com.elnovio.pl.system.database.datamodel.TableSchema table, RIConstraintSchema riConstraint);
  public String[] getEnableReferentialIntegritySQL();

  public boolean procedureExists(String procedureName);
  public String getInvokeProcedureSQL(String procedureName, String parameterString);
  public String getDropProcedureSQL(String functionName);

  /**
   * Returns nothing; it adds its steps to the UpgraderContext passed in.
   */
  public void addRecreateFunctionsSteps(UpgraderContext upgraderContext);
  public List<DBStoredProcedure> getStoredProcedureSchemaObjects();
  public String getCurrentSchemaSQL();

  /**
   * Does this data model support capturing database catalog statistics?
   */
  public boolean supportsDatabaseCatalogStatistics();
  /**
   * Historical variant of the capability above; the Date parameters further down select the
   * historical point.
   */
  public boolean supportsHistoricalDatabaseCatalogStatistics();

  /**
   * This comparator is used to sort the list of indexes that have out of date database catalog statistics.
   */
  public StatisticsComparator getOutOfDateIndexComparator();

  /**
   * This comparator is used to sort the list of tables that have out of date database catalog histograms.
   */
  public StatisticsComparator getOutOfDateHistogramComparator();

  // ==> statistics
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, String columnName);
  /**
   * List form of the single-column overload, for dropping or altering several columns at once.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnNames);
  /**
   * The flags include index and histogram statistics; historicalDate selects the point in time,
   * checked by verifyHistoryIsAvailableForThisDate.
   */
  public com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics getDatabaseStatistics(boolean includeIndexStatistics,
                                                  boolean includeHistogramStatistics,
                                                  Date historicalDate);

  /**
   * Query the statistics repository to determine if there is a row in the appropriate repository tables for the
   * specified {@link Date}.
   * 
   * @param historicalDate The {@link Date} for which a look up should be executed.
   */
  void verifyHistoryIsAvailableForThisDate(Date historicalDate);

  /**
   * Narrows the result to the given table, index and column names; the sets are CaseInsensitiveSet
   * instances.
   */
  public com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics getDatabaseStatistics(CaseInsensitiveSet tableNames,
                                                  CaseInsensitiveSet indexNames,
                                                  CaseInsensitiveSet columnNames,
                                                  boolean includeIndexStatistics,
                                                  boolean includeHistogramStatistics,
                                                  Date historicalDate);
  public TableStatistics getTableStatistics(String tableName);

  // ==> upgrader
  public UpgraderConfiguration getUpgraderConfiguration();

  // ==> instrumentation
  byte [] getInstrumentationPagesForVersionTriggers(Date fromDate, Date toDate, DBMSCounters snapshot);

  byte [] getInstrumentationPagesForUpgradePhases(Date fromDate, Date toDate, DBMSCounters snapshot);

  /**
   * Unlike the two methods above, this one takes maximumPages to cap how many pages it returns.
   */
  byte [] getInstrumentationPages(Date fromDate, Date toDate, DBMSCounters snapshot, int maximumPages);

  /**
   * The flag tells the call whether to reset temporary instrumentation when reading the counters.
   */
  public DBMSCounters getDBMSCounters(boolean resetTemporaryInstrumentation);

  /**
   * Build the schema, reflecting the state of the database for the given tables
   * 
   * @param tableNames the names of tables to include
   */
  public DatabaseSchema buildDatabaseSchema(String[] tableNames);

  /**
   * Return a map of table name to a list of raw column based indexes defined for that table
   */
  Map<String, List<RawColumnBasedIndexRow>> getAllRawColumnBasedIndexRowsKeyedByTableName(boolean lowercaseTableNames);
  
  /**
   * Return a set of validations that should be performed for each table
   */
  Set<DBValidationCheck> getSchemaValidationSQL();
  
  public String getPhysicalTablespaceName(String logicalTablespaceName);
  /**
   * Records a logical-to-physical pairing; getPhysicalTablespaceName and getLogicalTablespaceName
   * translate in either direction.
   */
  public void putPhysicalTablespaceName(String logicalTablespaceName, String physicalTablespaceName);
  public String getLogicalTablespaceName(String physicalTablespaceName);

  public String getCollation();

}

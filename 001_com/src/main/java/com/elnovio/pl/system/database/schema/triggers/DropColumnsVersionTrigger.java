/*
 * Builds the upgrade DDL that removes a set of columns from one table and skips names the table no
 * longer has. isDDLNecessary checks the live catalog to see whether any work remains.
 * getDDLStatements then emits, in order, foreign key drops, index drops, statistics drops, an
 * encrypted column registry cleanup, the column drops themselves and, before schema inspection,
 * drops of staging and test harness shadow tables. The execution time chosen at construction
 * decides both the postupgrade reporting names and whether those extra tables are dropped.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drop multiple columns from a single table.  Note that if any column name does not exist on the table, that column
 * name will be silently excluded.
 */
public class DropColumnsVersionTrigger extends AbstractDDLVersionTrigger {
    /**
     * Package-visible and exposed through getTableName; every catalog check and every generated
     * statement targets this name.
     */
    String _tableName;
    private String[] _columnNames;
    /**
     * The five-argument constructor sets this to BEFORE_SCHEMA_INSPECTION. Only AFTER_UPGRADE
     * changes the postupgrade names, and only BEFORE_SCHEMA_INSPECTION lets staging and shadow
     * tables be dropped.
     */
    private ExecutionTime _executeTime;

    public String getTableName() {
        return _tableName;
    }

    public DropColumnsVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String[] columnNames) {
        this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnNames, ExecutionTime.BEFORE_SCHEMA_INSPECTION);
    }

    public DropColumnsVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                     String tableName, String[] columnNames, ExecutionTime executeTime) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _tableName = tableName;
        _columnNames = columnNames;
        _executeTime = executeTime;
    }

    /**
     * Resolves the table name from the entity type before delegating, so the rest of the class
     * only works with the string name.
     */
    public DropColumnsVersionTrigger(int majorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                     IEntityType table, String[] columnNames, ExecutionTime executionTime) {
        this(majorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion,
                getTableName(table), columnNames, executionTime);
    }

    @Override
    public String getDescription() {
        // Counts the configured names, not the ones still present. For table T, {A, B} reads "Drop
        // multiple columns (A, B) from T" even if B is already gone, while a single A reads "Drop
        // column A from T".
        if (_columnNames.length > 1) {
            return "Drop multiple columns (" + concatenateColumnNames() + ") from " + _tableName;
        } else {
            return "Drop column " + concatenateColumnNames() + " from " + _tableName;
        }
    }

    @Override
    public String getPostupgradeTableName() {
        // Only a trigger run after the upgrade reports this table as its postupgrade target; other
        // execution times defer to the base class.
        if (_executeTime.equals(ExecutionTime.AFTER_UPGRADE)) {
            return _tableName;
        }
        return super.getPostupgradeTableName();
    }

    @Override
    public String getPostupgradeColumnName() {
        if (_executeTime.equals(ExecutionTime.AFTER_UPGRADE)) {
            // Returns a fixed label instead of a single column name because the trigger covers
            // several columns.
            return "multiple columns";
        }
        return super.getPostupgradeColumnName();
    }

    @Override
    public String getDatabaseDisplayName() {
        return getName() + " - mulitple columns";
    }

    @Override
    protected boolean isDDLNecessary(Upgrader upgrader) {
        // Nothing to do if the table is gone or none of the columns exist anymore.
        if (tableExists(_tableName)) {
            // Returns on the first column still present and does not check the rest. An empty
            // column array or a missing table yields false.
            for (int ctr = 0; ctr < _columnNames.length; ctr++) {
                String columnName = _columnNames[ctr];
                if (columnExists(_tableName, columnName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected ExecutionTime getExecuteTime() {
        return _executeTime;
    }

    @Override
    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        // Statements are collected in execution order: per-column FK and index drops come ahead of
        // the column drops, followed by statistics, registry cleanup, column drops and auxiliary
        // table drops.
        List<WrappedSQLStatement> sqlList = new ArrayList<WrappedSQLStatement>();
        List<String> columnList = new ArrayList<String>();
        // Shared across all columns, so an index that covers several dropped columns is dropped
        // once. If columns A and B are both in index IX, only the pass for A emits the drop.
        Set<String> IndexesToDropSet = new HashSet<String>();

        for (int ctr = 0; ctr < _columnNames.length; ctr++) {
            String columnName = _columnNames[ctr];
            // Names no longer in the catalog are skipped entirely and never reach columnList,
            // which feeds every later statement.
            if (columnExists(_tableName, columnName)) {
                String sql;

                // check to see if it has a foreign key constraint first.  if so, drop the referential integrity.
                sql = getDBCatalogSupport().getForeignKeyConstraintNameSQL(_tableName, columnName);
                // Reads one String column per row; each row carries a foreign key constraint name.
                List<Object[]> results = getDatabase().read(new Class[]{String.class}, sql);

                if (results.size() != 0) {
                    // Assert.check gets null when exactly one row came back and a message with the
                    // row count otherwise. Only the first row's name is used below.
                    Assert.check(results.size() == 1 ? null : "Got " + results.size() + " rows for " + sql);
                    Object[] row = results.get(0);
                    String fkName = (String) row[0];
                    sql = getDBCatalogSupport().getDropForeignKeyByFKNameSQL(_tableName, fkName);
                    sqlList.add(new WrappedSQLStatement(sql, "Drop referential integrity", SQLStatementType.TC_DROPFK, _tableName));
                }

                // get any user generated indexes (non-foreign key constraint related) that reference the specified column
                String[] indexNames = getDBCatalogSupport().getNamesOfColumnBasedIndexesWhichIncludeColumn(_tableName, columnName);
                for (String indexName : indexNames) {
                    if (!IndexesToDropSet.contains(indexName)) {
                        IndexesToDropSet.add(indexName);
                        sql = getDBCatalogSupport().getDropIndexSQL(_tableName, indexName);
                        sqlList.add(new WrappedSQLStatement(sql, "Drop index " + indexName, SQLStatementType.TC_DROPINDEX, _tableName));
                    }
                }

                // Only columns that passed the existence check are collected here.
                columnList.add(columnName);
            }
        }

        // Statistics are dropped for the whole surviving list in one call, after all FK and index
        // drops have been queued.
        String[] dropStatisticsStatements = getDBCatalogSupport().getDropStatisticsStatementsForDropOrAlterColumn(_tableName, columnList);
        for (int ctr = 0; ctr < dropStatisticsStatements.length; ctr++) {
            String sql = dropStatisticsStatements[ctr];
            sqlList.add(new WrappedSQLStatement(sql, "Drop statistics ", SQLStatementType.TC_DELETEDBSTATS, _tableName));
        }

        // The registry cleanup is emitted only when the encrypted column registry table exists at
        // the time the statements are generated.
        if (tableExists(getTableName(EncryptedColumnRegistryEntry.TYPE.get()))) {
            StringBuffer sb = new StringBuffer();
            sb.append("DELETE FROM ").append(getTableName(EncryptedColumnRegistryEntry.TYPE.get()))
                    .append(" WHERE ")
                    .append(getColumnName(EncryptedColumnRegistryEntry.TABLENAME_PROP.get()))
                    .append(" = '")
                    .append(_tableName)
                    .append("' AND ")
                    .append(getColumnName(EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get()))
                    .append(" IN (");
            // Joins quoted names with ", ", so columns A and B on table T give "= 'T' AND ... IN
            // ('A', 'B')".
            boolean first = true;
            for (String columnName : columnList) {
                if (!first) sb.append(", ");
                sb.append("'").append(columnName).append("'");
                first = false;
            }
            sb.append(")");

            sqlList.add(new WrappedSQLStatement(sb.toString(),
                    "Remove entries for dropped columns from " + _tableName + " from encrypted column registry",
                    SQLStatementType.TC_DELETE, getTableName(EncryptedColumnRegistryEntry.TYPE.get())));
        }

        // The catalog support may return several statements for the drop. Each one is tagged with
        // the description built from the configured names.
        String[] dropColumnStatements = getDBCatalogSupport().getDropColumnsSQL(_tableName, columnList.toArray(new String[0]));
        for (int ctr = 0; ctr < dropColumnStatements.length; ctr++) {
            sqlList.add(new WrappedSQLStatement(dropColumnStatements[ctr], getDescription(), SQLStatementType.TC_DROPCOLUMN, _tableName));
        }

        // Drop the staging and test harness shadow tables, if present, before schema inspection.
        DBTable dbTable = getDatabase().getDataModel().getDBTableByName(_tableName);
        if (dbTable != null) {
            // The staging table and the staging table's own shadow are considered only for
            // loadable tables.
            if (dbTable.isLoadable()) {
                conditionallyAddDropTableStatementBeforeSchemaInspection(sqlList, dbTable.getStagingTableName());
                conditionallyAddDropTableStatementBeforeSchemaInspection(sqlList, dbTable.getStagingTable().getTestHarnessShadowName());
            }
            // The table's own test harness shadow is considered whether or not the table is
            // loadable.
            conditionallyAddDropTableStatementBeforeSchemaInspection(sqlList, dbTable.getTestHarnessShadowName());
        }
        return sqlList.toArray(new WrappedSQLStatement[sqlList.size()]);
    }

    // very much a copy and paste from DropTableVersionTrigger
    void conditionallyAddDropTableStatementBeforeSchemaInspection(List<WrappedSQLStatement> sqlList, String tableName) {
        // Both conditions must hold, so an AFTER_UPGRADE trigger or a table absent from the
        // catalog adds nothing.
        if (getExecuteTime().equals(ExecutionTime.BEFORE_SCHEMA_INSPECTION)
                && tableExists(tableName)) {
            sqlList.add(new WrappedSQLStatement(
                getDBCatalogSupport().getDropTableSQL(tableName),
                getDescription(),
                SQLStatementType.TC_DROPTABLE,
                tableName));
        }
    }

    /**
     * Builds the comma-separated list used by getDescription; for example, {A, B, C} becomes "A,
     * B, C".
     */
    private String concatenateColumnNames() {
        StringBuffer sb = new StringBuffer();
        for (int ctr = 0; ctr < _columnNames.length; ctr++) {
            String columnName = _columnNames[ctr];
            if (ctr > 0) {
                sb.append(", ");
            }
            sb.append(columnName);
        }
        return sb.toString();
    }

}

/*
 * Drops one table during upgrade, preceded by drops of its foreign key constraints and optionally
 * followed by removal of its rows from the table registry and the encrypted column registry.
 * Before schema inspection, it also drops the matching staging table, that staging table's shadow
 * and the table's own shadow, each only if present, and clears their registry rows under the same
 * flag. isDDLNecessary gates the trigger on the main table existing, and getDDLStatements chooses
 * the auxiliary drops from catalog state at generation time.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.TableRegistryEntry;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

public class DropTableVersionTrigger extends AbstractDDLVersionTrigger {

    private String _tableName;
    /**
     * Left null by the five-argument constructor, so getExecuteTime then defers to the base class.
     */
    private ExecutionTime _executionTime;
    /**
     * Controls registry cleanup for the main table and for every staging or shadow table dropped
     * along with it.
     */
    private boolean _deleteTableRegistryEntry;

    public DropTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                   String tableName, ExecutionTime executionTime, boolean deleteTableRegistryEntry) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _tableName = tableName;
        _executionTime = executionTime;
        _deleteTableRegistryEntry = deleteTableRegistryEntry;
    }

    public DropTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                   String tableName, boolean deleteTableRegistryEntry) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _tableName = tableName;
        _deleteTableRegistryEntry = deleteTableRegistryEntry;
    }

    @Override
    public String getDescription() {
        return "Drop table " + _tableName;
    }

    @Override
    protected boolean isDDLNecessary(Upgrader upgrader) {
        return tableExists(_tableName);
    }

    @Override
    protected ExecutionTime getExecuteTime() {
        if (_executionTime != null) {
            return _executionTime;
        }
        return super.getExecuteTime();
    }

    @Override
    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
        List sqlList = new ArrayList();

        // Constraint drops come from the inherited dropReferentialIntegrity and are emitted ahead
        // of the table drop.
        List riSQL = dropReferentialIntegrity(upgrader, _tableName);

        for (int ctr = 0; ctr < riSQL.size(); ctr++) {
            sqlList.add(new WrappedSQLStatement((String) riSQL.get(ctr),
                    "Drop referential integrity",
                    SQLStatementType.TC_DROPFK,
                    _tableName));
        }

        // Added without a further existence check, unlike the auxiliary tables below.
        sqlList.add(new WrappedSQLStatement(dbCatalogSupport.getDropTableSQL(_tableName),
                getDescription(),
                SQLStatementType.TC_DROPTABLE,
                _tableName));

        // Registry rows are queued after the table drop statement.
        if (_deleteTableRegistryEntry) {
            addDeleteFromRegistryStatements(sqlList, _tableName);
        }

        // Auxiliary tables are considered only before schema inspection. With any other execution
        // time, only the main table and its registry rows are handled.
        if (getExecuteTime().equals(ExecutionTime.BEFORE_SCHEMA_INSPECTION)) {
            SchemaConstants schemaConstants = SchemaConstants.getConstants();

            String stagingTableName = schemaConstants.transformTableToStagingTable(_tableName);
            // Skipped when the transform returns the same name, which would otherwise drop the
            // main table a second time. The existence check here also gates the registry deletion,
            // which the helper's own check does not cover.
            if (!_tableName.equals(stagingTableName) && tableExists(stagingTableName)) {
                conditionallyAddDropTableStatementBeforeSchemaInspection(sqlList, stagingTableName);
               if (_deleteTableRegistryEntry) {
                    addDeleteFromRegistryStatements(sqlList, stagingTableName);
                }
                // The staging table's shadow is considered only when the staging table itself
                // exists.
                String shadowStagingTableName = schemaConstants.transformTableToShadowTable(stagingTableName);
                if (tableExists(shadowStagingTableName)) {
                    conditionallyAddDropTableStatementBeforeSchemaInspection(sqlList, shadowStagingTableName);
                    if (_deleteTableRegistryEntry) {
                        addDeleteFromRegistryStatements(sqlList, shadowStagingTableName);
                    }
                }
            }

            // Checked independently of the staging branch, so the shadow table is dropped even
            // when no staging table exists.
            String shadowTableName = schemaConstants.transformTableToShadowTable(_tableName);
            if (!_tableName.equals(shadowTableName) && tableExists(shadowTableName)) {
                conditionallyAddDropTableStatementBeforeSchemaInspection(sqlList, shadowTableName);
               if (_deleteTableRegistryEntry) {
                    addDeleteFromRegistryStatements(sqlList, shadowTableName);
                }
            }
        }

        return (WrappedSQLStatement[]) sqlList.toArray(new WrappedSQLStatement[sqlList.size()]);
    }

    /**
     * Always adds one DELETE for the table registry, and adds one for the encrypted column
     * registry only when that registry table exists. For table T, both match the table name column
     * against 'T'.
     */
    private void addDeleteFromRegistryStatements(List sqlList, String tableName) {
        sqlList.add(new WrappedSQLStatement("DELETE FROM " + getTableName(TableRegistryEntry.TYPE.get())
                + " WHERE " + getColumnName(TableRegistryEntry.TABLENAME_PROP.get()) + " = '"
                + tableName + "'", "Remove entry for "
                + tableName + " from table registry", SQLStatementType.TC_DELETE, getTableName(TableRegistryEntry.TYPE.get())));
        if (tableExists(getTableName(EncryptedColumnRegistryEntry.TYPE.get()))) {
            sqlList.add(new WrappedSQLStatement("DELETE FROM " +
                                                getTableName(EncryptedColumnRegistryEntry.TYPE.get()) +
                                                " WHERE " +
                                                getColumnName(EncryptedColumnRegistryEntry.TABLENAME_PROP.get()) +
                                                " = '" +
                                                tableName + "'",
                                                "Remove entries for " + tableName + " from encrypted column registry", SQLStatementType.TC_DELETE, getTableName(EncryptedColumnRegistryEntry.TYPE.get())));
        }
    }

    void conditionallyAddDropTableStatementBeforeSchemaInspection(List<WrappedSQLStatement> sqlList, String tableName) {
        // Adds a drop only before schema inspection and only for a table present in the catalog;
        // within getDDLStatements, each caller has already checked both conditions.
        if (getExecuteTime().equals(ExecutionTime.BEFORE_SCHEMA_INSPECTION)
                && tableExists(tableName)) {
            sqlList.add(new WrappedSQLStatement(
                getDBCatalogSupport().getDropTableSQL(tableName),
                getDescription(),
                SQLStatementType.TC_DROPTABLE,
                tableName));
        }
    }

}

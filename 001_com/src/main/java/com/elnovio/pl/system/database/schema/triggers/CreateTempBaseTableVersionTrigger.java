package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to create a new table with the same layout of an existing table.  An example usage is when a current table gets
 * updated -- the extra table holds the contents while the table is rebuilt.
 */
public class CreateTempBaseTableVersionTrigger extends AbstractCreateTableVersionTrigger {
    /**
     * The sql to create the temporary table
     */
    private WrappedSQLStatement _createTempTableSQL;

    /**
     * The table used as a model for creating a temporary one
     */
    private AbstractDBTable _table;

    public String getDescription() {
        return "Create a table to hold the contents of  " + _table.getName() + " while recreating it";
    }

    /**
     * Constructs a version trigger that creates a temporary copy of a table
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param table                          table used as a template
     */
    public CreateTempBaseTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _table = table;
    }

    protected boolean isDDLNecessary(Upgrader upgrader) {
        // The check uses the temp table name, not the table's own name. The result is cached for
        // getDDLStatements, so this must run first on the same instance.
        _createTempTableSQL = getSQL(_table.getTempTableName(), new CreateTableSQL() {
            public WrappedSQLStatement getCreateSQL() {
                // The layout comes from the table's temp-table SQL, and the statement targets the
                // temp table name.
                return new WrappedSQLStatement(
                        _table.getCreateTempTableSql(),
                        "Create temporary table for " + _table.getName(),
                        SQLStatementType.TC_CREATETABLE,
                        _table.getTempTableName());
            }
        });
        return _createTempTableSQL != null;
    }

    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        List sql = new ArrayList();
        if (_createTempTableSQL != null) {
            sql.add(_createTempTableSQL);
        }

        // The typed array argument gives a WrappedSQLStatement array. It is empty when the temp
        // table needs no creation.
        WrappedSQLStatement[] arr = (WrappedSQLStatement[]) (WrappedSQLStatement[]) sql.toArray(new WrappedSQLStatement[0]);
        return arr;
    }
}

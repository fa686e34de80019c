package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to create a new table with the same layout of an existing table, without regard to the model, but with a new
 * name
 */
public class CreateTableFromTableSchemaVersionTrigger extends AbstractCreateTableVersionTrigger {
    private WrappedSQLStatement _baseTableSQL;
    private TableSchema _table;
    private String _tableName;

    /**
     * Constructs a version trigger that creates a table laid out like an existing one
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param table                          table used as a template
     * @param newTableName                   name of the target of the trigger
     */
    public CreateTableFromTableSchemaVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, TableSchema table, String newTableName) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _table = table;
        _tableName = newTableName;
        // Unlike CreateTable, the SQL is decided once in the constructor. Whether creation is
        // needed is fixed when the trigger is built, not when it runs.
        _baseTableSQL = getSQL(_tableName, new CreateTableSQL() {

            public WrappedSQLStatement getCreateSQL() {
                return new WrappedSQLStatement(
                        _table.getCreatTableSQL(_tableName),
                        getDescription(),
                        SQLStatementType.TC_CREATETABLE,
                        _tableName);
            }
        });
    }

    public String getDescription() {
        return "Create table " + _tableName + " like table " + _table.getName();
    }

    /**
     * True only if the constructor obtained non-null SQL.
     */
    protected boolean isDDLNecessary(Upgrader upgrader) {
        return _baseTableSQL != null;
    }

    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        List<WrappedSQLStatement> wrappedSQLStatements = new ArrayList<WrappedSQLStatement>();

        if (_baseTableSQL != null) {
            wrappedSQLStatements.add(_baseTableSQL);
        }


        // Empty when no creation is needed; otherwise holds the single create statement.
        return wrappedSQLStatements.toArray(new WrappedSQLStatement[wrappedSQLStatements.size()]);
    }
}

/*
 * Drops one foreign key constraint described by a ForeignKeyConstraintSchema. isDDLNecessary looks
 * up the constraint currently on the table and column in the catalog. When one exists, it
 * overwrites the stored name with the catalog's name, so getDDLStatements drops whatever
 * constraint is actually there. That makes call order matter: statements built without the check
 * first use the name from the schema object.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.List;

public class DropReferentialIntegrityVersionTrigger extends AbstractDDLVersionTrigger {
    /**
     * Stays null when the four-argument constructor is used; getExecuteTime then falls back to the
     * base class.
     */
    private ExecutionTime _executionTime;
    /**
     * Not final because isDDLNecessary replaces it with the name found in the catalog.
     */
    private String _constraintName;
    private String _tableName;
    private String _columnName;

    public DropReferentialIntegrityVersionTrigger(int schemaMajorVersion,
                                                  int platformDataModelSchemaVersion,
                                                  int dataModelSchemaVersion,
                                                  ForeignKeyConstraintSchema foreignKeySchema,
                                                  ExecutionTime executionTime) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _constraintName = foreignKeySchema.getConstraintName();
        _tableName = foreignKeySchema.getTableName();
        _columnName = foreignKeySchema.getColumnName();
        _executionTime = executionTime;
    }

    public DropReferentialIntegrityVersionTrigger(int schemaMajorVersion,
                                                  int platformDataModelSchemaVersion,
                                                  int dataModelSchemaVersion,
                                                  ForeignKeyConstraintSchema foreignKeySchema) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _constraintName = foreignKeySchema.getConstraintName();
        _tableName = foreignKeySchema.getTableName();
        _columnName = foreignKeySchema.getColumnName();
    }

    @Override
    public String getDescription() {
        return "Drop referential integrity named " + _constraintName;
    }

    @Override
    protected boolean isDDLNecessary(Upgrader upgrader) {
        if (tableExists(_tableName)) {
            String sql;

            // check to see if it has a foreign key constraint; if so, remember its actual name.
            sql = getDBCatalogSupport().getForeignKeyConstraintNameSQL(_tableName, _columnName);
            List results = getDatabase().read(new Class[] {String.class},
                                              sql);

            if (results.size() > 0) {
                // Java assertions run only when enabled. Otherwise several rows pass through here
                // and the first row's name is used.
                assert results.size() == 1;
                Object[] row = (Object[]) results.get(0);
                String fkName = (String) row[0];
                // The constraint may exist under another name. For example, if the schema says
                // FK_A but the catalog reports FK_B, adopting FK_B makes getDDLStatements target
                // FK_B.
                if (!_constraintName.equals(fkName)) {
                    _constraintName = fkName;
                }
                // Any constraint on the column counts as work to do, whether or not its name
                // matched.
                return true;
            }
        }
        // if no rows returned, there's no foreign key constraint, so return.
        return false;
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
        // Uses the name left by isDDLNecessary, so the single statement targets the constraint
        // found in the catalog.
        return new WrappedSQLStatement[] {
                new WrappedSQLStatement(
                    getDBCatalogSupport().getDropForeignKeyByFKNameSQL(_tableName, _constraintName),
                    "Drop referential integrity",
                    SQLStatementType.TC_DROPFK,
                    _tableName)};
    }

}

package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

/**
 * Version trigger for creating a primary key on a table
 */
public class CreatePrimaryKeyVersionTrigger extends AbstractDDLVersionTrigger {
    /**
     * The table we care about
     */
    private AbstractDBTable _table;

    /**
     * Constructs a CreatePrimaryKeyVersionTrigger for a table
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param table                          table to have the primary key built on
     */
    public CreatePrimaryKeyVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _table = table;
    }

    protected boolean isDDLNecessary(Upgrader upgrader) {
        // Only needed when the table has no primary key yet
        return !getDatabase().getDBCatalogSupport().primaryKeyExists(_table.getName());
    }

    /**
     * Building the statements has a side effect: each call registers the table with the upgrader
     * context for a statistics update.
     */
    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        upgrader.getUpgraderContext().addAbstractTableForUpdateStatistics(_table); // register the table so its statistics get updated
        // Exactly one statement. Catalog support renders it from the table name, the primary key
        // and the tablespace name.
        return new WrappedSQLStatement[]{
                new WrappedSQLStatement(
                        getDatabase().getDBCatalogSupport().getCreatePrimaryKeySQL(_table.getName(), _table.getPrimaryKey(), _table.getTableSpaceName()),
                        getDescription(),
                        SQLStatementType.TC_CREATEPK,
                        _table.getName())};
    }

    /**
     * Also used as the statement's label, so the log text matches the trigger description.
     */
    public String getDescription() {
        return "Create primary key on " + _table.getName();
    }
}

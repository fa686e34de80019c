package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.List;

/**
 * Creates the missing indexes on a table. Which indexes are built is decided by the index
 * statements from the table's upgrade support.
 */
public class CreateAllIndexesVersionTrigger extends AbstractDDLVersionTrigger {
    private AbstractDBTable _table;

    /**
     * Constructs a version trigger that creates all missing indexes on a table
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param table                          table to have the indexes built on
     */
    public CreateAllIndexesVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _table = table;
    }

    public String getDescription() {
        return "Create all missing indexes for " + _table.getName();
    }

    /**
     * Always true. An empty statement list from upgrade support still yields an empty array, so
     * the trigger runs but issues nothing.
     */
    protected boolean isDDLNecessary(Upgrader upgrader) {
        return true;
    }

    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        List<String> sqls = _table.getUpgradeSupport().getUpgradeIndexStatements(upgrader.getUpgraderContext());
        // One wrapper per SQL string, kept in the order upgrade support returned them, all typed
        // as create-index against this table.
        WrappedSQLStatement wrappers[] = new WrappedSQLStatement[sqls.size()];
        for (int ctr = 0; ctr < wrappers.length; ctr++) {
            wrappers[ctr] = new WrappedSQLStatement(sqls.get(ctr), "Align indexing for " + _table.getName(), SQLStatementType.TC_CREATEINDEX, _table.getName());
        }
        return wrappers;
    }
}

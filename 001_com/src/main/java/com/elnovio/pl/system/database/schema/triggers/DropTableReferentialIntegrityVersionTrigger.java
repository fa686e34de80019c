/*
 * Drops every foreign key constraint of one data model table. It uses the SQL list that the data
 * model upgrade support generates for that table, and tags each statement as an FK drop against
 * that table.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

public class DropTableReferentialIntegrityVersionTrigger extends AbstractDDLVersionTrigger {

    private AbstractDBTable _table;

    public DropTableReferentialIntegrityVersionTrigger(int schemaMajorVersion,
                                                       int platformDataModelSchemaVersion,
                                                       int dataModelSchemaVersion,
                                                       AbstractDBTable table) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _table = table;
    }

    @Override
    public String getDescription() {
        return "Drop all referential integrity for " + _table.getName();
    }

    @Override
    protected boolean isDDLNecessary(Upgrader upgrader) {
        // Always reports work to do, with no catalog check; an empty SQL list from the upgrade
        // support yields an empty statement array.
        return true;
    }

    @Override
    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        List<WrappedSQLStatement> sqlList = new ArrayList<WrappedSQLStatement>();
        // The raw list is cast to List<String>; each element becomes one statement with the same
        // description.
        for (String sql : (List<String>) getDatabase().getDataModel().getDataModelUpgradeSupport().getDropReferentialIntegritySQL(_table)) {
            sqlList.add(new WrappedSQLStatement(sql,
                    getDescription(),
                    SQLStatementType.TC_DROPFK,
                    _table.getName()));
        }
        return sqlList.toArray(new WrappedSQLStatement[sqlList.size()]);
    }

}

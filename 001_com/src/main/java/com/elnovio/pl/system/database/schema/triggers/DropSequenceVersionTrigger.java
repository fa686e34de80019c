/*
 * Drops a named database sequence during upgrade. It acts only on databases whose catalog support
 * reports sequence support, and only when sequenceOrIdentityExists reports the name as present.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

public class DropSequenceVersionTrigger extends AbstractDDLVersionTrigger {

    private String _sequenceName;
    /**
     * Used only as the table recorded on the generated statement; it plays no part in the
     * existence check.
     */
    private String _tableName;

    public DropSequenceVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                      String sequenceName, String tableName) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _sequenceName = sequenceName;
        _tableName = tableName;
    }

    @Override
    protected boolean isDDLNecessary(Upgrader upgrader) {
        // Check if the database supports sequences
        DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
        // Databases without sequence support skip the trigger instead of attempting the drop.
        if (!dbCatalogSupport.supportsSequences()) {
            return false;
        }
        // The last two arguments are null, so only the sequence name is supplied to the lookup.
        return dbCatalogSupport.sequenceOrIdentityExists(_sequenceName, null, null);
    }

    @Override
    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        // Always holds exactly one statement.
        List sqlList = new ArrayList();
        DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
        sqlList.add(new WrappedSQLStatement(dbCatalogSupport.getDropSequenceSQL(_sequenceName),
                                            "Drop sequence " + _sequenceName,
                                            SQLStatementType.TC_DROPSEQUENCE,
                                            _tableName));
        return (WrappedSQLStatement[]) sqlList.toArray(new WrappedSQLStatement[sqlList.size()]);
    }

    @Override
    public String getDescription() {
        return "Drop sequence " + _sequenceName;
    }
}

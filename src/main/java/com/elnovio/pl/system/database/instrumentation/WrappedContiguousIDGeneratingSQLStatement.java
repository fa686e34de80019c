package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import gw.entity.IEntityType;

import typekey.SQLStatementType;

/**
 * WrappedContiguousIDGeneratingSQLStatement is a WrappedSQLStatement with a special property:
 * getContiguousIDRangeFromKeyGenerator() ALWAYS returns true.
 */
public class WrappedContiguousIDGeneratingSQLStatement extends WrappedSQLStatement {
    private IEntityType _eit;

  public WrappedContiguousIDGeneratingSQLStatement(String sql, String description, SQLStatementType statementType, IEntityType eit) {
        // The table name is resolved at construction time, so eit must map to a DBTable in the
        // current data model.
        super(sql, description, statementType, DatabaseDependencies.getDatabase().getDataModel().getDBTable(eit).getName());
        _eit = eit;
        // Only expected to be used before the server reaches the multiuser run level.

        assert InitTab.getInstance().getRunLevel().isEarlier(Runlevel.MULTIUSER);
    }

    /**
     * Tells callers that row IDs are taken as a contiguous range from the key generator.
     */
    @Override
    public boolean getContiguousIDRangeFromKeyGenerator() {
        return true;
    }

    @Override
    public IEntityType getEntityIntrinsicType() {
        return _eit;
    }
}

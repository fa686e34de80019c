package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;

import gw.api.system.server.Runlevel;
import gw.entity.IEntityType;

/**
 * Extension of WrappedSQLStatement when the underlying SQL is intended to generate contiguous IDs
 */
public class WrappedContiguousIDGeneratingSQLStatement extends WrappedSQLStatement 
{
    private IEntityType _eit;

    public WrappedContiguousIDGeneratingSQLStatement(String sql, String description, SQLStatementType statementType, IEntityType eit) {
        // The table name comes from the entity type, so eit must map to a table in the data model.
        super(sql, description, statementType, DatabaseDependencies.getDatabase().getDataModel().getDBTable(eit).getName());
        _eit = eit;
        // Only allowed before the MULTIUSER runlevel. This is checked only when assertions are
        // enabled.
        assert InitTab.getInstance().getRunLevel().isEarlier(Runlevel.MULTIUSER);
    }

    /**
     * True if this insert is intended to generate contiguous IDs.
     */
    @Override	
	public boolean getContiguousIDRangeFromKeyGenerator() {
        // Always true, so instrumentors treat every instance as consuming a range of IDs.
        return true;
    }

    /**
     * Get the intrinsic type of the entity being operated upon, requires getContiguousIDRangeFromKeyGenerator
     */
    @Override
	public IEntityType getEntityIntrinsicType() {
        return _eit;
    }

}

package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.pl.system.typelist.tl.SQLStatementType;

import gw.entity.IEntityType;

/**
 * A class to hold a sql statement so that instrumentation can do its thing on the statement before it is executed.
 *
 */
public class WrappedSQLStatement 
{
    private String _sql;
    private String _description;
    private SQLStatementType _statementType;
    private String _tableName;
    
    /**
     * No argument is checked. Subclasses may override getSql to return SQL other than the text
     * stored here.
     */
    public WrappedSQLStatement(String sql, String description, SQLStatementType statementType, String tableName) {
        _sql = sql;
        _description = description;
        _statementType = statementType;
        _tableName = tableName;
    }

    public String getSql() {
        return _sql;
    }
    
    public String getDescription() {
        return _description;
    }
    
    public SQLStatementType getStatementType() {
        return _statementType;
    }
 
    public String getTableName() {
        return _tableName;
    }
    
    /**
     * Whether this SQL Statement is expected to consume a range of id values from the key
     * generator, contiguously. And where this may requires special handling by 
     * by the SQLInstrumentor mechanism.
     */
    public boolean getContiguousIDRangeFromKeyGenerator() {
        // False for plain statements. Subclasses that take IDs from the key generator return true.
        return false;
    }

    /**
     * If getContiguousIDRangeFromKeyGenerator is true, this describes the entityType whose
     * bank of IDs are being utilized by this statement. For statements whose targets cross
     * multiple entity instrinsics (e.g. insertions into the superclass table of a subtyped entity)
     * this is the "root of the intrinsic trunk".
     */
    public IEntityType getEntityIntrinsicType() {
        // Null unless getContiguousIDRangeFromKeyGenerator is true in a subclass that supplies the
        // type.
        return null;
    }
}

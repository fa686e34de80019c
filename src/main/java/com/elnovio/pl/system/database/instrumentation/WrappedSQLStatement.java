/*
 * Holds an SQL string with its description, statement type and table name; the base class reports
 * no contiguous key-generator ID range and no entity type, and subclasses override both.
 */
package com.elnovio.pl.system.database.instrumentation;

import gw.entity.IEntityType;

import typekey.SQLStatementType;

public class WrappedSQLStatement {
    private String _sql;
    private String _description;
    private SQLStatementType _statementType;
    private String _tableName;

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
     * Subclasses return true when their SQL draws a contiguous range of IDs from the key
     * generator.
     */
    public boolean getContiguousIDRangeFromKeyGenerator() {
        return false;
    }

    public IEntityType getEntityIntrinsicType() {
        return null;
    }
}

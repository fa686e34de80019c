package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;

/**
 * Used as a hook to generate the SQL for creating a table
 */
public interface CreateTableSQL {
    /**
     * Returns the statement that creates the table the implementation is bound to.
     */
    public WrappedSQLStatement getCreateSQL();
}

/*
 * Static factories for DELETE, INSERT and UPDATE statements whose rows come from a SelectQuery.
 * Each method passes its arguments unchanged to one impl class, so any rules on the table, the
 * columns or the select are kept there.
 */
package com.elnovio.pl.system.database.sql.builder;

import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.InsertBySelectQuery;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;
import com.elnovio.pl.system.database.sql.impl.DeleteFromSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.InsertBySelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.UpdateBySelectQueryImpl;

import java.util.List;

/**
 * Builds the DML statements that take their rows from a select.
 */
public final class SQLStatements {

  /**
   * No instances; the class holds only static factories.
   */
  private SQLStatements() {
  }

  public static DeleteFromSelectQuery createDeleteFromSelectQuery(SelectQuery selectQuery) {
    return new DeleteFromSelectQueryImpl(selectQuery);
  }

  /**
   * The columns list names the insert targets for the select's result columns. mayAddInsertHint is
   * passed through; whether a hint is written is decided by InsertBySelectQueryImpl.
   */
  public static InsertBySelectQuery createInsertBySelectQuery(String tableName, List<ColumnReference> columns,
                                                              SelectQuery selectQuery, boolean mayAddInsertHint) {
    return new InsertBySelectQueryImpl(tableName, columns, selectQuery, mayAddInsertHint);
  }

  /**
   * The set clauses and the select are stored together; how they are combined into SQL is left to
   * UpdateBySelectQueryImpl.
   */
  public static UpdateBySelectQuery createUpdateBySelectQuery(String tableName, List<SetClause> setClauses,
                                                              SelectQuery selectQuery) {
    return new UpdateBySelectQueryImpl(tableName, setClauses, selectQuery);
  }
}

/*
 * Runs the collector's queries and DDL through the application's database accessor. Selects go
 * through a prepared statement handler that binds the given variables, and each row is passed to
 * the collector's handler and counted. DDL runs inside a user transaction.
 */
package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * App specific implementation of the PDQueryExecutor class.
 */
public class AppPDQueryExecutor extends PDQueryExecutor {

  public long executeQueryImpl(final String query, final List<Object> variables, final PDQueryResultSetHandler rsHandler) {
    PreparedSelectStatementHandler pssh = new PreparedSelectStatementHandler(query, variables);
    // A one-element array lets the anonymous handler increase the count, since it cannot assign a
    // captured local. The returned value is the number of rows handed to rsHandler.
    final long[] numRowsRead = { 0 };
    DatabaseDependencies.getDatabaseAccessor().read(new ResultSetHandler() {
      @Override
      public void readRow(ResultSet rs) throws SQLException {
        rsHandler.readRow(rs);
        numRowsRead[0]++;
      }
    }, pssh
    );
    return numRowsRead[0];
  }

  protected void executeDDLImpl(final String sql) {
    try {
      // A TransactionException is rethrown as an unchecked RuntimeException, so callers see the
      // failure without having to declare it.
      ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction(){
        @Override
        public void run() {
          DatabaseDependencies.getDatabaseAccessor().executeStoredProcedure(sql);
        }
      });
    }
    catch (TransactionException e) {
      throw new RuntimeException(e);
    }
  }

  private static class PreparedSelectStatementHandler extends AbstractPreparedSelectStatementHandler {

    private final List<Object> _variables;

    public PreparedSelectStatementHandler(final String sql, final List<Object> variables) {
      super(sql, 100);
      _variables = variables;
    }

    @Override
    public PreparedStatement prepare(final Connection connection) {
      PreparedStatement ps = prepareStatement(connection);
      // The statement is prepared from the SQL given to the constructor. The same variable list is
      // bound onto it and is also what getSqlParameterValues reports.
      AppPDQueryExecutor.setBindVariables(ps, _variables);
      return ps;
    }

    @NotNull
    @Override
    public List<?> getSqlParameterValues() {
      return _variables;
    }
  }

}

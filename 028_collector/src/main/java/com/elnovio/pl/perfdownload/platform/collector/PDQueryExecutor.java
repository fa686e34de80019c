package com.elnovio.pl.perfdownload.platform.collector;

import com.elnovio.pl.perfdownload.platform.collector.internal.PDQueryInstrumentationData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents some code that does some jdbc with a certain set of query + bind variables.
 */
public abstract class PDQueryExecutor {
  /**
   * Instrumentation
   */
  private final List<PDQueryInstrumentationData> _instrumentation = new ArrayList<>();

  // --- Constructor

  protected PDQueryExecutor() {
  }

  // --- Public Methods

  /**
   * Executes a query.
   */
  public final void executeQuery(String query, List<Object> variables, PDQueryResultSetHandler rsHandler) {
    final long start = System.currentTimeMillis();
    // Wall-clock millis around the subclass call; if it throws, no instrumentation entry is added.
    final long numRowsRead = executeQueryImpl(query, variables, rsHandler);
    final long end = System.currentTimeMillis();
    // Entries build up over the executor's lifetime, and this class never clears them.
    _instrumentation.add(new PDQueryInstrumentationData(query, start, end, numRowsRead));
  }


  /**
   * Implemented by subclasses to do the actual execution.  The return value is the number of rows read.
   *
   * @param query       query to run
   * @param variables   bind variables
   * @param rsHandler   result set handler
   * @return    number of rows read
   */
  public abstract long executeQueryImpl(String query, List<Object> variables, PDQueryResultSetHandler rsHandler);

  // --- Package Methods

  /**
   * Returns the instrumentation.
   */
  final List<PDQueryInstrumentationData> getInstrumentation() {
    // Returns the live list, not a copy, so later queries still appear in it.
    return _instrumentation;
  }

  // --- Protected Methods

  /**
   * Sets bind variables onto the prepared statement
   */
  protected static void setBindVariables(PreparedStatement statement, List<Object> bindVariables) {
    try {
      final int variablesSize = bindVariables.size();
      // JDBC parameter indexes start at 1, so list element i-1 is bound to placeholder i.
      for (int i = 1; i <= variablesSize; i++) {
        final Object variable = bindVariables.get(i - 1);
        // A null element throws NullPointerException here.
        final Class<?> clazz = variable.getClass();
        // Only exact String, Integer and Long classes are bound; values of any other class are
        // passed over without a set call.
        if (clazz.equals(String.class)) {
          statement.setString(i, (String) variable);
        } else if (clazz.equals(Integer.class)) {
          statement.setInt(i, (Integer) variable);
        } else if (clazz.equals(Long.class)) {
          statement.setLong(i, (Long) variable);
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

}

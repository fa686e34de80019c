package com.elnovio.pl.system.database.dbmsinstrumentation;

import gw.datatype.GWJdbcType;

import java.util.List;

/**
 * Runs one instrumentation query through a context and turns each row into an object of type T.
 * C is the type of the value a builder is keyed on; builders that need none use Object.
 */
public abstract class DBMSInstrumentationObjectBuilderBase<T, C> {

  private final String _query;
  private final GWJdbcType[] _classes;
  private final String _description;
  private final List<String> _accessedTableNames;

  /**
   * classes holds one type per selected column, in SELECT order; accessedTableNames are recorded
   * on the context as the system tables the query reads.
   */
  protected DBMSInstrumentationObjectBuilderBase(String query, GWJdbcType[] classes, String description,
                                                 List<String> accessedTableNames) {
    _query = query;
    _classes = classes;
    _description = description;
    _accessedTableNames = accessedTableNames;
  }

  /**
   * Adds one object per returned row to results, in row order.
   */
  public void execute(InstrumentationContext context, List<? super T> results) {
    for (Object[] row : context.read(_classes, _query, _description, _accessedTableNames)) {
      results.add(createObject(row));
    }
  }

  protected abstract T createObject(Object[] row);
}

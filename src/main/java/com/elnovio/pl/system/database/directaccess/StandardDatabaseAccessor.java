/*
 * Implements DatabaseAccessor by handing each request to the connection that
 * ConnectionHandlerFactory reports as active, inside a profiler frame that is popped or closed
 * even on failure. Query paths reserve a read-only connection just around the execution and
 * release it afterwards. The update, single-statement-transaction and stored-procedure methods use
 * the active connection without that reservation. String-SQL overloads wrap the SQL in
 * prepared-select handlers with an empty bind list. Typed reads gather rows with
 * GenericRowHandler, and dictionary reads build their statement from a DictionaryQueryBuilder.
 */
package com.elnovio.pl.system.database.directaccess;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.GenericRowHandler;
import com.elnovio.pl.system.database.query.QueryDebugUtil;
import com.elnovio.pl.system.database.query.SimpleIntHandler;
import com.elnovio.pl.system.database.query.SimpleLongHandler;
import com.elnovio.pl.system.database.query.SimpleStringHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class StandardDatabaseAccessor implements DatabaseAccessor {

  /**
   * Each call constructs a new instance and hands it to DatabaseDependencies; the private
   * constructor makes this the only way to create one.
   */
  public static void init() {
    DatabaseDependencies.setDatabaseAccessor(new StandardDatabaseAccessor());
  }

  private StandardDatabaseAccessor() {
  }

  /**
   * Shared immutable empty bind list for the overloads that take plain SQL text.
   */
  private static final List<ADTValuePair> EMPTY_ADTVALUEPAIR_LIST = Collections.emptyList();

  @Override
  public Integer selectInteger(String sql) {
    // Plain SQL is run as a prepared statement with no bind values, through the same path as the
    // handler overload.
    return selectInteger(new PreparedSelectFirstRowByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST));
  }


  @Override
  public Integer selectInteger(PreparedSelectFirstRowByADTValuePairListHandler pssh) {
    return selectImpl(ProfilerTag.SELECT_INTEGER_TAG, new SimpleIntHandler(), pssh);
  }

  @Override
  public String selectString(String sql) {
    return selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST));
  }

  @Override
  public String selectString(PreparedSelectFirstRowByADTValuePairListHandler pssh) {
    return selectImpl(ProfilerTag.SELECT_STRING_TAG, new SimpleStringHandler(), pssh);
  }

  @Override
  public Long selectLong(String sql) {
    return selectLong(new PreparedSelectFirstRowByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST));
  }

  @Override
  public Long selectLong(PreparedSelectFirstRowByADTValuePairListHandler pssh) {
    return selectImpl(ProfilerTag.SELECT_LONG_TAG, new SimpleLongHandler(), pssh);
  }

  /**
   * Returns whatever the handler's getAtMostOneObject yields after the query has fed it rows.
   * Popping in finally keeps the profiler stack balanced when the query throws.
   */
  private <T> T selectImpl(ProfilerTag profilerTag, ResultSetHandler<T> rsHandler, PreparedSelectFirstRowByADTValuePairListHandler pssh) {
    final ProfilerFrame profilerFrame = Profiler.push(profilerTag);
    try {
      executeQuery(pssh, rsHandler);
      return rsHandler.getAtMostOneObject();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void read(ResultSetHandler rsHandler, String sql) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_HANDLER_TAG);
    try {
      executeQuery(new PreparedSelectByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST, 10), rsHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void read(ResultSetHandler rsHandler, PreparedSelectStatementHandler stmtHandler) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_HANDLER_TAG);
    try {
      executeQuery(stmtHandler, rsHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * The reservation must come before getActiveConnection. Releasing in finally means a failed
   * query does not leave the reservation held.
   */
  private void executeQuery(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    ConnectionHandlerFactory.reserveForReadOnly();
    try {
      ConnectionHandlerFactory.getActiveConnection().executeQuery(stmtHandler, rsHandler);
    } finally {
      ConnectionHandlerFactory.release();
    }
  }

  /**
   * Maps each Class to its GWJdbcType by position; null entries stay null. {String.class, null}
   * becomes {valueOf(String.class), null}.
   */
  @Override
  public List<Object[]> read(Class[] types, String sql) {
    GWJdbcType[] dataTypes = new GWJdbcType[types.length];
    for (int i = 0; i < types.length; i++) {
      Class<?> clazz = types[i];
      if (clazz != null) {
        dataTypes[i] = GWJdbcType.valueOf(clazz);
      }
    }

    return read(dataTypes, sql);
  }

  @Override
  public List<Object[]> read(GWJdbcType[] types, String sql) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      // The handler turns each row into an Object[] using the given types; getResults is read only
      // after executeQuery has run.
      ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
      executeQuery(new PreparedSelectByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST, 10), rsHandler);
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public List<Object[]> read(GWJdbcType[] types, PreparedSelectStatementHandler pssh) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
      executeQuery(pssh, rsHandler);
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Builds a plain DictionaryQueryRow from each row for the readDictionary overload without a row
   * maker.
   */
  private static final DictionaryQueryRowMaker<DictionaryQueryRow> STANDARD_DICTIONARY_QUERY_ROW_MAKER = DictionaryQueryRow::new;

  @Override
  public List<DictionaryQueryRow> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder) {
    return readDictionary(dictionaryQueryBuilder, STANDARD_DICTIONARY_QUERY_ROW_MAKER);
  }

  /**
   * Shared by both readDictionary overloads; the inner read call pushes READ_HANDLER_TAG nested
   * under it.
   */
  private static final ProfilerTag READ_DICTIONARY_TAG = new ProfilerTag("ReadDictionary");

  @Override
  public <R extends DictionaryQueryRow> List<R> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, DictionaryQueryRowMaker<R> rowMaker){
    final ProfilerFrame profilerFrame = Profiler.push(READ_DICTIONARY_TAG);
    try {
      DictionaryQueryResultSetHandler<R> resultSetHandler = new DictionaryQueryResultSetHandler<>(rowMaker);
      read(resultSetHandler, dictionaryQueryBuilder.buildPreparedSelectStatementHandler());
      return resultSetHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, ResultSetHandler resultSetHandler) {
    final ProfilerFrame profilerFrame = Profiler.push(READ_DICTIONARY_TAG);
    try {
      // Rows go only to the caller's handler and nothing is returned.
      // OracleTableStatsPreferencesManager fills its map this way.
      read(resultSetHandler, dictionaryQueryBuilder.buildPreparedSelectStatementHandler());
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public List<Object[]>[] call(GWJdbcType[][] types, String sql) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      // Result sets are matched to handlers by position: with two type arrays, results[0] holds
      // the first result set and results[1] the second.
      ResultSetHandler[] rsHandlers = new ResultSetHandler[types.length];
      // One handler per array of 'types', one for each result set of the procedure.
      for (int ctr = 0; ctr < types.length; ctr++) {
        rsHandlers[ctr] = new GenericRowHandler(types[ctr]);
      }

      // The connection is released before the results are collected; the handlers already hold the
      // rows by then.
      ConnectionHandlerFactory.reserveForReadOnly();
      try {
        ConnectionHandlerFactory.getActiveConnection().executeStoredProcedure(sql, rsHandlers);
      } finally {
        ConnectionHandlerFactory.release();
      }

      // Java does not allow generic array creation, so a raw List array is filled from the
      // handlers.
      List<Object[]>[] results = new List[types.length];
      for (int ctr = 0; ctr < types.length; ctr++) {
        results[ctr] = rsHandlers[ctr].getResults();
      }
      return results;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public int executeSingleStatementTransaction(String sql, boolean useCallableStatement) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXECUTE_SINGLE_TAG);
    try {
      // No read-only reservation here; the statement runs on whichever connection is active.
      return ConnectionHandlerFactory.getActiveConnection().executeSingleStatementTransaction(sql, useCallableStatement);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public int executeStoredProcedure(String sql, ResultSetHandler<?>... resultSetHandlers) {
    // Closes the frame with try-with-resources instead of an explicit pop.
    try (ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXECUTE_STORED_PROCEDURE_TAG)) {
      return ConnectionHandlerFactory.getActiveConnection().executeStoredProcedure(sql, resultSetHandlers);
    }
  }

  @Override
  public int update(String sql) {
    // Passing false leaves JDBC escape processing enabled.
    return update(sql, false);
  }

  @Override
  public List<Integer> update(List<String> sqls) {
    // Runs the statements one after another in input order. If one throws, the ones before it have
    // already run and the rest are skipped.
    return sqls.stream().map(this::update).collect(Collectors.toList());
  }

  @Override
  public int update(PreparedStatementHandler statementHandler) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.UPDATE_TAG);
    try {
      return ConnectionHandlerFactory.getActiveConnection().executeUpdate(statementHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public int update(String sql, boolean disableEscapeProcessing) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.UPDATE_TAG);
    try {
      // Logs the SQL with an empty parameter list before running it.
      QueryDebugUtil.logSQL(false, sql, Collections.emptyList());
      return ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql, disableEscapeProcessing);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }
}

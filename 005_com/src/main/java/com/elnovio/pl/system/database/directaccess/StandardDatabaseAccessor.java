/*
 * Every public operation pushes a profiler frame and pops it in a finally block, so frames stay
 * balanced even when a query throws. Raw-SQL overloads wrap the text in a prepared statement
 * handler with an empty bind list and then follow the handler path. Reads and stored-procedure
 * calls reserve a read-only connection from ConnectionHandlerFactory, run on the active connection
 * and release it in finally, while updates and single-statement transactions use the active
 * connection without reserving one. Rows are gathered by ResultSetHandler instances: single-value
 * handlers, generic typed-row handlers or dictionary row handlers.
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
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class StandardDatabaseAccessor implements DatabaseAccessor {
  /**
   * The constructor is private, so this is the only way an instance is made; each call creates a
   * new one and registers it with DatabaseDependencies.
   */
  public static void init() {
    DatabaseDependencies.setDatabaseAccessor(new StandardDatabaseAccessor());
  }

  private StandardDatabaseAccessor() {
  }

  @Override
  public Integer selectInteger(String sql) {
    // The raw SQL becomes a first-row handler with no bind values, so the string must not contain
    // '?' placeholders.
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
   * Shared by the three select methods: the query fills the given single-value handler, then
   * getAtMostOneObject yields the value, with one profiler frame covering both steps.
   */
  private <T> T selectImpl(ProfilerTag profilerTag, ResultSetHandler<T> rsHandler,
                           PreparedSelectFirstRowByADTValuePairListHandler pssh) {
    ProfilerFrame profilerFrame = Profiler.push(profilerTag);
    try {
      executeQuery(pssh, rsHandler);
      return rsHandler.getAtMostOneObject();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void read(ResultSetHandler rsHandler, String sql) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_HANDLER_TAG);
    try {
      executeQuery(new PreparedSelectByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST, 10), rsHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void read(ResultSetHandler rsHandler, PreparedSelectStatementHandler stmtHandler) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_HANDLER_TAG);
    try {
      executeQuery(stmtHandler, rsHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Reservation and release are paired by try/finally, so a failing query or handler still
   * releases the connection; getActiveConnection is only called after the reservation.
   */
  private void executeQuery(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    ConnectionHandlerFactory.reserveForReadOnly();
    try {
      ConnectionHandlerFactory.getActiveConnection().executeQuery(stmtHandler, rsHandler);
    } finally {
      ConnectionHandlerFactory.release();
    }
  }

  @Override
  public List<Object[]> read(Class[] types, String sql) {
    // Maps each class to its JDBC type by position, and a null class leaves a null entry, e.g.
    // {String.class, null} gives {GWJdbcType.valueOf(String.class), null}.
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
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
      executeQuery(new PreparedSelectByADTValuePairListHandler(sql, EMPTY_ADTVALUEPAIR_LIST, 10), rsHandler);
      // The rows are read only after executeQuery has returned and the connection has been
      // released.
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public List<Object[]> read(GWJdbcType[] types, PreparedSelectStatementHandler pssh) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
      executeQuery(pssh, rsHandler);
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Default row factory for the single-argument readDictionary, producing plain DictionaryQueryRow
   * instances.
   */
  private static final DictionaryQueryRowMaker<DictionaryQueryRow> STANDARD_DICTIONARY_QUERY_ROW_MAKER =
          DictionaryQueryRow::new;

  @Override
  public List<DictionaryQueryRow> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder) {
    return readDictionary(dictionaryQueryBuilder, STANDARD_DICTIONARY_QUERY_ROW_MAKER);
  }

  private static final ProfilerTag READ_DICTIONARY_TAG = new ProfilerTag("ReadDictionary");
  @Override
  public <R extends DictionaryQueryRow> List<R> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder,
                                                               DictionaryQueryRowMaker<R> rowMaker) {
    ProfilerFrame profilerFrame = Profiler.push(READ_DICTIONARY_TAG);
    try {
      DictionaryQueryResultSetHandler<R> rsHandler = new DictionaryQueryResultSetHandler<>(rowMaker);
      // Delegating to read nests a READ_HANDLER_TAG frame inside the dictionary frame and reuses
      // its connection reservation; the builder supplies a new statement handler from its current
      // SQL and bind values.
      read(rsHandler, dictionaryQueryBuilder.buildPreparedSelectStatementHandler());
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, ResultSetHandler resultSetHandler) {
    ProfilerFrame profilerFrame = Profiler.push(READ_DICTIONARY_TAG);
    try {
      read(resultSetHandler, dictionaryQueryBuilder.buildPreparedSelectStatementHandler());
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public List<Object[]>[] call(GWJdbcType[][] types, String sql) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      // One GenericRowHandler per expected result set, so types.length fixes how many are
      // collected, e.g. a types array of length 2 gives two handlers and a two-element result
      // array.
      ResultSetHandler[] rsHandlers = new ResultSetHandler[types.length];

      for (int ctr = 0; ctr < types.length; ctr++) {
        rsHandlers[ctr] = new GenericRowHandler(types[ctr]);
      }

      ConnectionHandlerFactory.reserveForReadOnly();
      try {
        ConnectionHandlerFactory.getActiveConnection().executeStoredProcedure(sql, rsHandlers);
      } finally {
        ConnectionHandlerFactory.release();
      }

      // Results are taken from the handlers after the connection is released, in the same index
      // order as types.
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
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXECUTE_SINGLE_TAG);
    try {
      return ConnectionHandlerFactory.getActiveConnection().executeSingleStatementTransaction(sql, useCallableStatement, false);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public int update(String sql) {
    // Passes false, so JDBC escape processing stays enabled for the statement.
    return update(sql, false);
  }

  @Override
  public List<Integer> update(List<String> statements) {
    // Statements run one at a time in list order; if one throws, the rest are not run and no
    // counts are returned, and an empty list gives an empty list.
    return statements.stream().map(this::update).collect(Collectors.toList());
  }

  @Override
  public int update(PreparedUpdateStatementHandler statementHandler) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.UPDATE_TAG);
    try {
      return ConnectionHandlerFactory.getActiveConnection().executeUpdate(statementHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public int update(String sql, boolean disableEscapeProcessing) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.UPDATE_TAG);
    try {
      // The statement goes to the debug logger with an empty bind list before it is executed.
      QueryDebugUtil.logSQL(false, sql, Collections.emptyList());
      return ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql, disableEscapeProcessing);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Shared immutable empty bind list used by every raw-SQL overload.
   */
  private static final List<ADTValuePair> EMPTY_ADTVALUEPAIR_LIST = Collections.emptyList();
}

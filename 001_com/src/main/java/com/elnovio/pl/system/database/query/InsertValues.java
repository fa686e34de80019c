/*
 * Builds and runs a single-row INSERT ... VALUES statement for one table, holding at most one
 * value per column. Values arrive through the addPair overloads. A case-insensitive name map
 * catches repeated columns, so a later value replaces an earlier one in the same position. getText
 * moves LOB columns to the end and caches the SQL. executeInsert then hands that SQL and the same
 * ordered pair list to a prepared-statement handler, which binds parameters in list order on the
 * active connection. Pairs that carry a sequence are written as the database's next-sequence
 * expression and are not bound.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.CaseInsensitiveHashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Allows inserting values directly into a database table.
 *
 */

public class InsertValues {
  /**
   * Its order decides both the column order in the SQL and the parameter bind order.
   */
  private List<FieldDataValuePair> _pairList = new ArrayList<FieldDataValuePair>();
  /**
   * Keys ignore case, so "ID" and "id" count as the same column.
   */
  private Map<String, FieldDataValuePair> _pairsByFieldName = new CaseInsensitiveHashMap();
  /**
   * Built on the first getText call and reused afterwards, so pairs added later never reach the
   * SQL text.
   */
  private String _sql;
  private final AbstractDBTable _table;

  public InsertValues(AbstractDBTable table) {
    _table = table;
  }

  public InsertValues(IEntityType type) {
    _table = DatabaseDependencies.getDatabase().getDataModel().getDBTable(type);
  }

  public void addId(Key value) {
    // The cast needs the table to be a DBTable; any other AbstractDBTable throws
    // ClassCastException.
    addPair(((DBTable) _table).getIdColumn(), value);
  }

  public void addPublicId(String value) {
    addPair(((DBTable) _table).getPublicIDColumn(), value);
  }

  public void addPair(IEntityPropertyInfo property, Object value) {
    addPair(new FieldDataValuePair(property, value));
  }

  public void addPair(SourceColumn column, Object value) {
    addPair(new FieldDataValuePair(column, value));
  }

  public void addPair(FieldDataValuePair newPair) {
    // A sequence-backed value is refused when the database supports identity columns; the error
    // names the table and the column.
    if (newPair.getSequence() != null && DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      throw new DBException(PLDisplayKeys.Java_Database_Query_ExplicitValueSpecifiedForIdentityColumn, _table.getName(), newPair.getColumnName());
    }
    // put returns the pair already stored under that name; adding A, B, then A again gives the
    // list [A', B], so the column keeps its first position.
    FieldDataValuePair oldPair = _pairsByFieldName.put(newPair.getColumnName(), newPair);
    if (oldPair == null) {
      _pairList.add(newPair);
    } else {
      int index = _pairList.indexOf(oldPair);
      _pairList.set(index, newPair);
    }
  }

  private String getTargetText() {
    StringBuffer s = new StringBuffer();
    for (Iterator<FieldDataValuePair> iter = _pairList.iterator(); iter.hasNext();) {
      s.append(iter.next().getColumnName());
      if (iter.hasNext()) {
        s.append(", ");
      }
    }
    return s.toString();
  }

  private String getValuesText() {
    StringBuffer s = new StringBuffer();
    for (Iterator<FieldDataValuePair> iter = _pairList.iterator(); iter.hasNext();) {
      FieldDataValuePair fieldDataValuePair = iter.next();
      // A sequence pair gets the next-value expression inline, and prepare skips it; for columns
      // (ID seq, NAME, DATA) this writes VALUES (<next>, ?, ?), and NAME binds to parameter 1.
      if (fieldDataValuePair.getSequence() != null) {
        s.append(DatabaseDependencies.getDatabase().getDBSupport().getNextSequenceValue(fieldDataValuePair.getSequence()));
      } else {
        s.append("?");
      }
      if (iter.hasNext()) {
        s.append(", ");
      }
    }
    return s.toString();
  }

  public String getText() {
    // Sorting runs on every call, even when the SQL is cached; Collections.sort is stable, so
    // non-LOB and LOB columns each keep their relative order.
    sortLobColumnsLast();
    if (_sql == null) {
      StringBuffer sb = new StringBuffer();
      sb.append("INSERT INTO ")
        .append(_table.getName())
        .append(" (").append(getTargetText()).append(") ")
        .append("VALUES (").append(getValuesText())
        .append(")");
      _sql = sb.toString();
    }
    return _sql;
  }

  private void sortLobColumnsLast() {
    // Only the BLOB/CLOB versus non-LOB split decides order; two pairs in the same group compare
    // equal.
    Collections.sort(_pairList, new Comparator<FieldDataValuePair>() {
      public int compare(FieldDataValuePair o1, FieldDataValuePair o2) {
        GWJdbcType type1 = o1.getType();
        GWJdbcType type2 = o2.getType();
        boolean type1IsLob = type1 == GWJdbcType.BLOB || type1 == GWJdbcType.CLOB;
        boolean type2IsLob = type2 == GWJdbcType.BLOB || type2 == GWJdbcType.CLOB;
        if (!type1IsLob && type2IsLob) {
          return -1;
        } else if (type1IsLob && !type2IsLob) {
          return 1;
        }
        return 0;
      }
    });
  }

  public int executeInsert() {
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    // getText is evaluated first, so the list is already sorted to match the SQL when the handler
    // receives it.
    PreparedUpdateStatementHandler statement = new InsertValuesPreparedStatementHandler(getText(), _pairList);
    int rowCount = connection.executeUpdate(statement);
    return rowCount;
  }

  private static class InsertValuesPreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedUpdateStatementHandler {
    /**
     * The outer pair list itself is held here, not a copy.
     */
    private final List<FieldDataValuePair> _values;

    InsertValuesPreparedStatementHandler(String sql, List<FieldDataValuePair> fieldDataValuePairList) {
      super(sql);
      _values = fieldDataValuePairList;
    }

    public List getValuesForDebugging() {
      return _values;
    }

    public PreparedStatement prepare(Connection conn) {
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(_sql);
        // JDBC parameter indexes start at 1 and advance only for bound values, matching the "?"
        // placeholders.
        int paramIndex = 1;
        for (FieldDataValuePair fdValuePair : _values) {
          if (fdValuePair.getSequence() != null) {
            continue;
          }
          DatabaseDependencies.getDatabase().getDBSupport().setObject(stmt, paramIndex++, fdValuePair.getValue(), fdValuePair.getType());
        }
      } catch (SQLException sqle) {
        // A statement that was created but failed to bind is closed before rethrowing; errors from
        // close are ignored so the SQLException stays the reported cause.
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Throwable t) {
          }
        }
        throw new DBException(PLDisplayKeys.Java_Database_Query_ErrorPreparingStatement, new Object[]{_sql}, sqle);
      }
      return stmt;
    }

    public SQLDebugWrapper getSQLDebugWrapper() {
      return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
    }

    public void postExecuteUpdate(int numRows) {
      // noop
    }

  }
}

/*
 * Runs one parameterized UPDATE against a single table, built from two maps of column/value pairs:
 * assignments and equality restrictions. Both maps are keyed by lower-cased column name. Adding a
 * column again replaces its value but keeps its first position, since that is how LinkedHashMap
 * put behaves. getText builds text like "UPDATE t SET a = ?, b = ? WHERE c = ? and d = ?" once and
 * caches it. executeUpdate lists the update values, then the restriction values, in that same
 * iteration order and binds them positionally through a prepared-statement handler on the active
 * connection. Because the text is cached, pairs added after the first getText call change the
 * values list but not the SQL.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UpdateValues {

  private AbstractTable _table;
  /**
   * The lower-cased key makes "Name" and "NAME" the same entry.
   */
  private LinkedHashMap<String, FieldDataValuePair> _updatePairsByFieldName = new LinkedHashMap<String, FieldDataValuePair>();
  private LinkedHashMap<String, FieldDataValuePair> _restrictionPairsByFieldName = new LinkedHashMap<String, FieldDataValuePair>();

  /**
   * Cache for getText; it is filled on first use and never rebuilt.
   */
  private String _sql;

  public UpdateValues(AbstractTable table) {
    _table = table;
  }

  public UpdateValues(IEntityType type) {
    _table = getDBTable(type);
  }
  
  private static DBTable getDBTable(IEntityType type) {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTable(type);
  }

  public void addRestrictionId(Key value) {
    // _table is cast to DBTable, so this only works when the table passed in is a DBTable; any
    // other AbstractTable fails with a ClassCastException.
    addRestrictionPair(((DBTable) _table).getIdColumn(), value);
  }

  public void addRestrictionPublicId(String value) {
    // Goes through getDBTable(), so unlike addRestrictionId this works for any AbstractTable.
    addRestrictionPair(_table.getDBTable().getPublicIDColumn(), value);
  }

  public void addRestrictionPair(IEntityPropertyInfo property, Object value) {
    addRestrictionPair(new FieldDataValuePair(property, value));
  }

  public void addRestrictionPair(DBColumn column, Object value) {
    addRestrictionPair(new FieldDataValuePair(column, value));
  }

  public void addRestrictionPair(FieldDataValuePair newPair) {
    _restrictionPairsByFieldName.put(newPair.getColumnName().toLowerCase(), newPair);
  }

  public void addUpdatePair(IEntityPropertyInfo property, Object value) {
    addUpdatePair(new FieldDataValuePair(property, value));
  }

  public void addUpdatePair(DBColumn column, Object value) {
    addUpdatePair(new FieldDataValuePair(column, value));
  }

  public void addUpdatePair(FieldDataValuePair newPair) {
    // A sequence-backed pair is refused with a DBException naming table.column when the database
    // supports identity columns. Without identity support it is stored and bound like any other
    // pair. Restriction pairs get no such check.
    if (newPair.getSequence() != null && DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      throw new DBException("Explicit value specified for identity column " + _table.getName() + "." + newPair.getColumnName());
    }

    _updatePairsByFieldName.put(newPair.getColumnName().toLowerCase(), newPair);
  }


  /**
   * Joins the assignments with ", ", each as "column = ?".
   */
  private String getSetText() {
    StringBuilder sb = new StringBuilder();

    boolean first = true;
    for (FieldDataValuePair pair : _updatePairsByFieldName.values()) {
      if (first)
        first = false;
      else
        sb.append(", ");

      sb.append(pair.getColumnName()).append(" = ?");
    }

    return sb.toString();
  }

  /**
   * Joins the restrictions with " and ". With no restrictions this returns "", and getText then
   * ends in " WHERE " with no condition.
   */
  private String getRestrictionText() {
    StringBuilder sb = new StringBuilder();

    boolean first = true;

    for (FieldDataValuePair pair : _restrictionPairsByFieldName.values()) {
      if (first)
        first = false;
      else
        sb.append(" and ");

      sb.append(pair.getColumnName()).append(" = ?");
    }
    return sb.toString();
  }

  public String getText() {
    if (_sql == null) {
      StringBuilder sb = new StringBuilder();

      // For example, updates {status, name} and restriction {id} on table T give "UPDATE T SET
      // status = ?, name = ? WHERE id = ?".
      sb.append("UPDATE ").append(_table.getName()).append(" SET ").append(getSetText()).append(" WHERE ").append(getRestrictionText());
      _sql = sb.toString();
    }

    return _sql;
  }


  public int executeUpdate() {
    int nRetval = 0;

    String sql = getText();
    // The order must match the "?" marks in getText: update pairs first, then restriction pairs,
    // each in map iteration order.
    List<FieldDataValuePair> valuePairs = createPairsList();
    // The unique-pairs slot is left null; the handler only reads getValues.
    ValuesWrapper valuesWrapper = new ValuesWrapper(valuePairs, null);

    PreparedUpdateStatementHandler psh = new UpdateValuesPreparedStatementHandler(sql, valuesWrapper);
    // Returns whatever the active connection's executeUpdate reports for the handler.
    nRetval = ConnectionHandlerFactory.getActiveConnection().executeUpdate(psh);

    return nRetval;
  }

  private List<FieldDataValuePair> createPairsList() {
    List<FieldDataValuePair> valuePairs = new ArrayList<FieldDataValuePair>();
    for (FieldDataValuePair valuePair : _updatePairsByFieldName.values()) {
      valuePairs.add(valuePair);
    }
    for (FieldDataValuePair valuePair : _restrictionPairsByFieldName.values()) {
      valuePairs.add(valuePair);
    }
    return valuePairs;
  }

  public AbstractTable getTable() {
    return _table;
  }


  /**
   * Carries the ordered values into the statement handler. The second array is stored but never
   * read by the handler.
   */
  private static class ValuesWrapper {
    private List<FieldDataValuePair> _values;
    private FieldDataValuePair[] _uniquePairs;

    public ValuesWrapper(List<FieldDataValuePair> values, FieldDataValuePair[] uniquePairs) {
      _values = values;
      _uniquePairs = uniquePairs;
    }

    public List<FieldDataValuePair> getValues() {
      return _values;
    }

    public FieldDataValuePair[] getUniquePairs() {
      return _uniquePairs;
    }
  }

  private static class UpdateValuesPreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedUpdateStatementHandler {

    private List _values;


    UpdateValuesPreparedStatementHandler(String sql, ValuesWrapper valuesWrapper) {
      super(sql);
      _values = valuesWrapper.getValues();
    }

    /**
     * This lists every pair's value, in the order prepare binds them.
     */
    public List getValuesForDebugging() {
      List params = new ArrayList();
      for (Object _value : _values) {
        ADTValuePair fdValuePair = (ADTValuePair) _value;
        params.add(fdValuePair.getValue());
      }
      return params;
    }

    public PreparedStatement prepare(Connection conn) {
      PreparedStatement stmt = null;

      try {
        stmt = conn.prepareStatement(_sql);
        // JDBC parameter indexes start at 1; each bound pair advances the index by one.
        int paramIndex = 1;
        for (Object _value : _values) {
          FieldDataValuePair fdValuePair = (FieldDataValuePair) _value;

          // Every pair, sequence-backed or not, has a "?" in getText, so each one is bound.
          DatabaseDependencies.getDatabase().getDBSupport().setObject(stmt, paramIndex++, fdValuePair.getValue(), fdValuePair.getType());
        }

        return stmt;
      } catch (SQLException sqle) {
        // The half-prepared statement is closed before rethrowing. Any error from close is
        // swallowed so that the original SQLException is what gets wrapped, together with the SQL
        // text.
        if (stmt != null) {
          try { stmt.close(); } catch (Throwable t) { }
        }

        throw new DBException("Error preparing statement " + _sql, sqle);
      }
    }

    /**
     * Nothing to do after the update; the row count is only returned by executeUpdate.
     */
    public void postExecuteUpdate(int rowsAffected) {
    }


    public SQLDebugWrapper getSQLDebugWrapper() {
      // Pairs the cached SQL with the values in bind order for logging.
      return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
    }
  }

}

package com.elnovio.pl.system.database.directaccess;

import gw.lang.Blob;
import gw.util.CiHashMap;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A row read by a dictionary query, holding the column values by case-insensitive column label.
 */
public class DictionaryQueryRow {
  public boolean hasColumn(String columnLabel) {
    return _row.containsKey(columnLabel);
  }

  /**
   * Returns a column's value as the requested type. If a transform is needed, the following is used:
   * <ul>
   * <li>BigDecimal values: intValueExact(), longValueExact(), toPlainString(), doubleValue() or floatValue() for
   * Integer, Long, String, Double or Float.</li>
   * <li>String values: parseInt, parseLong, parseDouble, parseFloat or parseBoolean for Integer, Long, Double, Float
   * or Boolean.</li>
   * </ul>
   * @param clazz Column type.
   * @param columnLabel Column identifier.
   * @return The value of the column, looked up case-insensitively.
   * @param <T> Class of desired type.
   * @throws IllegalStateException If the row has not been read or the column label is not present.
   * @throws ClassCastException If the column value type does not match the requested type.
   */
  public <T> T getColumnValue(Class<T> clazz, String columnLabel) {
    // Primitive classes are rejected because Class.cast on a primitive class never accepts a boxed
    // value, so the final cast would fail.
    assert !clazz.isPrimitive() : "Cannot use a primitive class: " + clazz.getName();
    if (_row == null) {
      throw new IllegalStateException("Cannot obtain column value before the row has been read: " + columnLabel);
    }
    if (!_row.containsKey(columnLabel)) {
      throw new IllegalStateException("Query does not contain column with label: " + columnLabel);
    }
    Object v = _row.get(columnLabel);
    // nulls are automatically fine
    if (v != null && !clazz.isAssignableFrom(v.getClass())) {
      // There are a reasonable set of transformations that are allowed
      if (BigDecimal.class.isAssignableFrom(v.getClass())) {
        // Numeric and decimal columns are read as BigDecimal
        if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
          // Throws ArithmeticException on a fractional part or when out of range. For example, 1.0
          // gives 1, while 1.5 or 3000000000 throws.
          v = ((BigDecimal) v).intValueExact();
        } else if (Long.class.equals(clazz) || long.class.equals(clazz)) {
          v = ((BigDecimal) v).longValueExact();
        } else if (String.class.equals(clazz)) {
          // Avoids exponent notation, for example 1E+3 becomes "1000".
          v = ((BigDecimal) v).toPlainString();
        } else if (Double.class.equals(clazz) || double.class.equals(clazz)) {
          // Ouch: can lose data
          v = ((BigDecimal) v).doubleValue();
        } else if (Float.class.equals(clazz) || float.class.equals(clazz)) {
          // Ouch: can lose data
          v = ((BigDecimal) v).floatValue();
        }
      } else if (String.class.isAssignableFrom(v.getClass())) {
        // Strings may be parsed into numbers and booleans
        if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
          // Throws NumberFormatException for text that is not a plain integer, including text with
          // surrounding spaces.
          v = Integer.parseInt((String) v);
        } else if (Long.class.equals(clazz) || long.class.equals(clazz)) {
          v = Long.parseLong((String) v);
        } else if (Double.class.equals(clazz) || double.class.equals(clazz)) {
          v = Double.parseDouble((String) v);
        } else if (Float.class.equals(clazz) || float.class.equals(clazz)) {
          v = Float.parseFloat((String) v);
        } else if (Boolean.class.equals(clazz) || boolean.class.equals(clazz)) {
          // Never throws: any text other than "true", ignoring case, gives false.
          v = Boolean.parseBoolean((String) v);
        }
      }
    }

    // Throws ClassCastException when no conversion above applies. For example, an INTEGER column
    // is stored as an Integer and cannot be requested as Long. Null passes through for any type.
    return clazz.cast(v);
  }

  /**
   * Called once per row. The assert forbids re-reading a row, and it also forbids reading a row
   * already filled through addRowValue.
   */
  public final void readRow(ResultSet rs) throws SQLException {
    assert _row == null;

    // Labels are matched case-insensitively. If two columns share a label, the later column's
    // value wins.
    Map<String, Object> row = new CiHashMap();

    ResultSetMetaData rsMetaData = rs.getMetaData();

    // columns are indexed from 1!
    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {
      final int index = i + 1;
      String label = rsMetaData.getColumnLabel(index);
      Object result;
      int sqlType = rsMetaData.getColumnType(index);
      switch (sqlType) {
        case Types.NULL:
          result = null; // this is how JDBC reports a sql NULL value
          break;
        case Types.CHAR:
        case Types.NCHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.NVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
        case Types.SQLXML:
          result = rs.getString(index);
          break;
        case Types.BIT:
        case Types.BOOLEAN:
          // getBoolean, getInt, getFloat, getDouble and getLong turn SQL NULL into false or 0, so
          // wasNull is checked to keep the null for these types. The object getters used for the
          // other types return null instead.
          result = rs.getBoolean(index);
          result = rs.wasNull() ? null : result;
          break;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
          result = rs.getInt(index);
          result = rs.wasNull() ? null : result;
          break;
        case Types.REAL:
        case Types.FLOAT:
          result = rs.getFloat(index);
          result = rs.wasNull() ? null : result;
          break;
        case Types.DOUBLE:
          result = rs.getDouble(index);
          result = rs.wasNull() ? null : result;
          break;
        case Types.BIGINT:
          result = rs.getLong(index);
          result = rs.wasNull() ? null : result;
          break;
        case Types.DECIMAL:
        case Types.NUMERIC:
          result = rs.getBigDecimal(index);
          break;
        case Types.DATE:
          result = rs.getDate(index);
          break;
        case Types.TIME:
          result = rs.getTime(index);
          break;
        case Types.TIMESTAMP:
        case -155: // vendor-specific timestamp type
          result = rs.getTimestamp(index);
          break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          result = rs.getBytes(index);
          break;
        case Types.BLOB:
          result = new Blob(rs.getBytes(index));
          break;

        /*
         * All of the following are not supported.
         */
        case Types.ARRAY:
        case Types.DATALINK:
        case Types.DISTINCT:
        case Types.REF:
        case Types.ROWID:
        case Types.STRUCT:
        case Types.OTHER:
        case Types.JAVA_OBJECT:
          // Any unsupported column type fails the read of the whole row, and with it the query.
          throw new IllegalStateException("Don't know how to handle column type " + sqlType + " for column " + label +
                  " at index " + index);
        default:
          throw new IllegalStateException("Unknown column type " + sqlType + " for column " + label + " at index " +
                  index);
      }

      row.put(label, result);
    }
    // the row may not be modified after this step
    row = Collections.unmodifiableMap(row);
    // Assigned only after every column succeeds, so a failed read leaves the row unread.
    _row = row;
  }

  /**
   * Lets subclasses fill values without a ResultSet. After readRow the map is unmodifiable, so
   * this then throws UnsupportedOperationException.
   */
  protected void addRowValue(String label, Object o) {
    if (_row == null) {
      _row = new CiHashMap();
    }
    _row.put(label, o);
  }

  public Set<String> getColumnLabels() {
    return Collections.unmodifiableSet(_row.keySet());
  }

  private Map<String, Object> _row;
}

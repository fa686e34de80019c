/*
 * Holds a SQL fragment together with its bound values in the same order, plus a separate order-by
 * clause. append combines fragments, joining their text with AND and carrying the values along.
 * equals and hashCode use only the text and the values, not the order-by clause.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.IDataType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SQLDataHolder {
    private StringBuilder _sqlText;
    private List<ADTValuePair> _values = new ArrayList<ADTValuePair>();
    private String _orderByClause = "";

    public SQLDataHolder() {
        _sqlText = new StringBuilder();
    }

    /**
     * Keeps the given builder and list themselves, so later append and addValue calls change the
     * caller's objects.
     */
    public SQLDataHolder(StringBuilder sqlText, List<ADTValuePair> values) {
        _sqlText = sqlText;
        _values = values;
    }

    public StringBuilder getSqlText() {
        return _sqlText;
    }

    public void setSqlText(StringBuilder sqlText) {
        _sqlText = sqlText;
    }

    public List<ADTValuePair> getValues() {
        return _values;
    }

    public void addValue(Object value, IDataType adt) {
        _values.add(new ADTValuePair(adt, value));
    }

    public void addValue(ADTValuePair adtValuePair) {
        _values.add(adtValuePair);
    }

    public void append(SQLDataHolder fromClause, boolean includeAnd) {
        // AND is added only when both sides have non-blank text. "a = ?" plus "b = ?" gives "a = ?
        // AND b = ?", while a blank side adds only the other side's text.
        if (includeAnd && (!StringUtils.isBlank(_sqlText.toString())) && (!StringUtils.isBlank(fromClause.getSqlText().toString())))
          _sqlText.append(" AND ");
        _sqlText.append(fromClause.getSqlText());
        _values.addAll(fromClause.getValues());
    }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SQLDataHolder)) {
      return false;
    }

    SQLDataHolder predicateSQLInfo = (SQLDataHolder) o;

    if (!_sqlText.toString().equals(predicateSQLInfo._sqlText.toString())) {
      return false;
    }
    if (!_values.equals(predicateSQLInfo._values)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    // Both parts come from mutable objects, so the hash changes whenever the text or the values
    // change.
    result = _sqlText.toString().hashCode();
    result = 29 * result + _values.hashCode() ;
    return result;
  }

  @Override
  public String toString()
  {
    return "Values=" + _values + "\nSQL=" + _sqlText;
  }

  /**
   * Any character counts here, so whitespace-only text is not empty, even though append treats it
   * as blank.
   */
  public boolean isEmpty() {
        return getSqlText().length() == 0;
    }

  public String getOrderByClause() {
    return _orderByClause;
  }

  public void setOrderByClause(String ob) {
    _orderByClause = ob;
  }
}

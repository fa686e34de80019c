package com.elnovio.pl.system.database.impl;

import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One row of a select: its column values by position (in select order) and by name.
 */
public class QueryRowImpl implements QueryRow<Object> {
  private final List<Object> _values = new ArrayList<Object>();
  private final Map<String, Object> _valuesByName = new LinkedHashMap<String, Object>();

  /**
   * Adds the next column.
   */
  public void addColumn(String columnName, Object value) {
    addColumn(_values.size(), columnName, value);
  }

  /**
   * Sets the column at the given position, which later columns may already have passed.
   */
  public void addColumn(int column, String columnName, Object value) {
    while (_values.size() <= column) {
      _values.add(null);
    }
    _values.set(column, value);
    _valuesByName.put(columnName, value);
  }

  @Override
  public Object getColumn(int column) {
    return _values.get(column);
  }

  @Override
  public Object getColumn(String columnName) {
    return _valuesByName.get(columnName);
  }

  @Override
  public boolean containsColumn(String columnName) {
    return _valuesByName.containsKey(columnName);
  }

  @Override
  public Set getColumnNames() {
    return Collections.unmodifiableSet(_valuesByName.keySet());
  }

  @Override
  public boolean containsColumn(int column) {
    return column >= 0 && column < _values.size();
  }

  @Override
  public String toString() {
    return _valuesByName.toString();
  }
}

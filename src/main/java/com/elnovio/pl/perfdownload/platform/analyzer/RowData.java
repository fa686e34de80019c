/*
 * One table row: the chunk name plus a map from lowercased column name to string value.
 * getColumnValue lowercases the requested name, throws if it is absent, and converts the string
 * via AnalyzerUtil.valueOf.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.elnovio.pl.perfdownload.platform.analyzer.internal.AnalyzerUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class RowData {
  private final String _name;
  private final Map<String, String> _map;

  RowData(String name, Map<String, String> map) {
    _name = name;
    _map = map;
  }

  public String getName() {
    return _name;
  }

  public boolean containsColumn(String columnName) {
    // Unlike getColumnValue, this does not lowercase, so only a lowercase name can match a row
    // built from a table.
    return _map.containsKey(columnName);
  }

  public <T> T getColumnValue(Class<T> clazz, String columnName) {
    String columnNameLower = columnName.toLowerCase();
    if (!_map.containsKey(columnNameLower)) {
      throw new IllegalStateException("Column \"" + columnName + "\" could not be found in \"" + _name + "\"");
    }
    return AnalyzerUtil.valueOf(clazz, _map.get(columnNameLower));
  }

  public Set<String> columnSet() {
    return _map.keySet();
  }

  public Collection<String> values() {
    return _map.values();
  }
}

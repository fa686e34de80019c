/*
 * Builds a view's metadata once in the constructor by asking the platform's catalog support for
 * the view's columns and then its indexes. After that only the attribute list changes. The name is
 * stored in three cases up front, and columns are kept in a case-insensitive map so that lookups
 * by name ignore case.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;

import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Database metadata about a materialized view (an indexed view on SQL Server): its name, its
 * defining query, its columns and indexes, and the DB-specific attributes added after it is read.
 */
public class MaterializedViewSchema implements PersistedTableSchema {

  private final String _name;
  private final String _lowerCaseName;
  private final String _upperCaseName;
  private final String _definition;
  private final CiHashMap<String, ColumnSchema> _allColumnsMap; // Allows case-insensitive column lookups
  private final ColumnBasedIndexSchema[] _columnBasedIndexes;
  private final List<NameValuePair<String, Object>> _attributes = new ArrayList<NameValuePair<String, Object>>();

  /**
   * rawColumnBasedIndexRows is null when the view has no indexes; it is never empty.
   */
  public MaterializedViewSchema(String name,
                                String definition,
                                Object extraInfoForIndexes,
                                List<RawColumnBasedIndexRow> rawColumnBasedIndexRows,
                                Map<String, Map<String, Object>> indexPartitioningDetails) {
    _name = name;
    _lowerCaseName = name.toLowerCase();
    _upperCaseName = name.toUpperCase();
    _definition = definition;

    // Columns must be loaded before indexes, because the index call is given the filled column
    // map.
    DBCatalogSupport catalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    _allColumnsMap = new CiHashMap<String, ColumnSchema>();
    // Two column names that differ only in case would share one entry, and the last one put wins.
    for (ColumnSchema column : catalogSupport.getColumnSchemas(name)) {
      _allColumnsMap.put(column.getName(), column);
    }
    List<ColumnBasedIndexSchema> indexSchemas = catalogSupport.getColumnBasedIndexSchemas(name, _allColumnsMap,
            extraInfoForIndexes, rawColumnBasedIndexRows, indexPartitioningDetails);
    // If the catalog returns an empty list, the array is zero-length rather than null.
    _columnBasedIndexes = indexSchemas.toArray(new ColumnBasedIndexSchema[indexSchemas.size()]);
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getLowerCaseName() {
    return _lowerCaseName;
  }

  @Override
  public String getUpperCaseName() {
    return _upperCaseName;
  }

  public String getDefinition() {
    return _definition;
  }

  @Override
  public ColumnSchema getColumnSchema(String columnName) {
    // Returns null when the view has no column of that name, in any case.
    return _allColumnsMap.get(columnName);
  }

  public ColumnBasedIndexSchema[] getColumnBasedIndexes() {
    return _columnBasedIndexes;
  }

  /**
   * Attributes keep the order they were added in.
   */
  public void addAttribute(NameValuePair<String, Object> attribute) {
    _attributes.add(attribute);
  }

  public List<NameValuePair<String, Object>> getAttributes() {
    // The live list is returned, so callers see later additions.
    return _attributes;
  }

  @Override
  public String toString() {
    return getName();
  }
}

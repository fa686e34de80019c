/*
 * Holds one table's schema: its name, its table type, its columns and indexes, and two lists of
 * table names for array tables and array owners. It round-trips this schema as a six-element JSON
 * array. fromJSONObject reads the elements in the same order that writeJSONString emits them and
 * hands the nested arrays to DMColumn and DMIndex. Columns and indexes are kept in read-only
 * CiHashMap instances keyed by name, so the serialized order follows map iteration rather than the
 * input lists.
 */
package com.elnovio.pl.perfdownload.platform.collector.datamodel;

import gw.util.CiHashMap;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

public final class DMTable implements JSONStreamAware {
  public static enum TableType {
    MAIN, TYPELIST, STAGING
  }

  public static DMTable fromJSONObject(JSONArray json) {
    // Checked only with assertions enabled; otherwise a short array fails at iter.next() with
    // NoSuchElementException.
    assert json.size() == 6;

    Iterator<?> iter = json.iterator();

    String tableName = (String) iter.next();
    TableType tableType = TableType.valueOf( (String) iter.next());

    JSONArray colArray = (JSONArray) iter.next();
    List<DMColumn> cols = new ArrayList<DMColumn>(colArray.size());
    for (Object jsonCol : colArray) {
      cols.add(DMColumn.fromJSONObject((JSONArray) jsonCol));
    }

    JSONArray indArray = (JSONArray) iter.next();
    List<DMIndex> indices = new ArrayList<DMIndex>(indArray.size());
    for (Object jsonIndex : indArray) {
      indices.add(DMIndex.fromJSONObject((JSONArray) jsonIndex));
    }

    JSONArray arTbls = (JSONArray) iter.next();
    List<String> arrayTables = new ArrayList<String>(arTbls.size());
    for (Object tbl : arTbls) {
      arrayTables.add((String) tbl);
    }

    JSONArray arOwn = (JSONArray) iter.next();
    List<String> arrayOwners = new ArrayList<String>(arOwn.size());
    for (Object owner : arOwn) {
      arrayOwners.add((String) owner);
    }

    return new DMTable(tableName, tableType, cols, indices, arrayTables, arrayOwners);
  }

  private final String _tableName;
  private final TableType _type;
  private final Map<String, DMColumn> _columns;
  private final Map<String, DMIndex> _indexes;
  private final List<String> _arrayTables;
  private final List<String> _arrayOwners;

  public DMTable(String tableName, TableType type, List<DMColumn> columns, List<DMIndex> indices,
      List<String> arrayTables, List<String> arrayOwners) {
    assert tableName != null;
    assert type != null;
    assert (columns != null) && !columns.isEmpty();

    this._tableName = tableName;
    this._type = type;

    Map<String, DMColumn> colMap = new CiHashMap<String, DMColumn>(columns.size());
    for (DMColumn column : columns) {
      // A later column whose name maps to the same key replaces the earlier one, so duplicates are
      // dropped.
      colMap.put(column.getColumnName(), column);
    }
    this._columns = Collections.unmodifiableMap(colMap);

    Map<String, DMIndex> indexMap = new CiHashMap<String, DMIndex>(indices.size());
    for (DMIndex index : indices) {
      String name = index.getIndexName();

      // Indexes without a name are skipped, so they are absent from getIndex, getIndexes and the
      // JSON output.
      if (name != null) {
        indexMap.put(name, index);
      }
    }
    this._indexes = Collections.unmodifiableMap(indexMap);

    // These two lists are stored as given, with no copy or wrapper, and their getters return them
    // directly.
    this._arrayTables = arrayTables;
    this._arrayOwners = arrayOwners;
  }

  public String getTableName() {
    return this._tableName;
  }

  public TableType getType() {
    return this._type;
  }

  public DMColumn getColumn(String columnName) {
    return this._columns.get(columnName);
  }

  /**
   * Despite the parameter name, the lookup key is the index name, as the constructor stores it.
   */
  public DMIndex getIndex(String colName) {
    return this._indexes.get(colName);
  }

  /**
   * Copies the map values into a new list, which json-simple writes as a JSON array.
   */
  private List<DMColumn> getColumns() {
    return new ArrayList<DMColumn>(this._columns.values());
  }

  public List<DMIndex> getIndexes() {
    return new ArrayList<DMIndex>(this._indexes.values());
  }

  public List<String> getArrayTables() {
    return this._arrayTables;
  }

  public List<String> getArrayOwners() {
    return this._arrayOwners;
  }

  public void writeJSONString(Writer out) throws IOException {
    List<Object> json = new ArrayList<Object>(6);

    json.add(this._tableName);
    json.add(this._type.toString());
    json.add(getColumns());
    json.add(getIndexes());
    json.add(getArrayTables());
    json.add(getArrayOwners());

    JSONValue.writeJSONString(json, out);
  }
}

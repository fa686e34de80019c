/*
 * Models a named index as an ordered list of key columns, each with a sort direction, plus a
 * description, and round-trips it through JSON. The outer array holds the name, the key-column
 * arrays and the description. Each key column is a nested [name, "true"/"false"] array that
 * KeyColumnInfo writes and its fromJSONObject parses back. The constructor also derives a
 * read-only list of plain column names for callers that ignore direction.
 */
package com.elnovio.pl.perfdownload.platform.collector.datamodel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

public final class DMIndex implements JSONStreamAware {
  public static class KeyColumnInfo implements JSONStreamAware {
    private static KeyColumnInfo fromJSONObject(JSONArray json) {
      Iterator<?> iter = json.iterator();

      // The direction is stored as a string, so Boolean.valueOf turns anything other than "true"
      // (ignoring case) into a descending column.
      return new KeyColumnInfo( (String) iter.next(),
                                Boolean.valueOf( (String) iter.next()) );
    }

    private final String _columnName;
    private final boolean _isAscending;

    public KeyColumnInfo(String columnName, boolean isAscending) {
      this._columnName  = columnName;
      this._isAscending = isAscending;
    }

    private String getColumnName() {
      return this._columnName;
    }

    private boolean isAscending() {
      return this._isAscending;
    }

    public void writeJSONString(Writer out) throws IOException {
      List<String> json = new ArrayList<String>();

      json.add(this._columnName);
      json.add(Boolean.toString(this._isAscending));

      JSONValue.writeJSONString(json, out);
    }
  }

  public static DMIndex fromJSONObject(JSONArray json) {
    Iterator<?> iter = json.iterator();

    String indexName = (String) iter.next();

    JSONArray keyColInfos = (JSONArray) iter.next();
    List<KeyColumnInfo> colNames = new ArrayList<KeyColumnInfo>(keyColInfos.size());
    for (Object keyColInfo : keyColInfos) {
      colNames.add(KeyColumnInfo.fromJSONObject((JSONArray) keyColInfo));
    }

    String description = (String) iter.next();

    return new DMIndex(indexName, colNames, description);
  }

  private final String _indexName;
  private final List<KeyColumnInfo> _columnInfos;
  private final List<String> _columnNames;
  private final String _description;

  public DMIndex(String indexName, List<KeyColumnInfo> keyColumnInfos, String description) {
    // Checked only with assertions enabled; an empty list would make the display string "()".
    assert (keyColumnInfos != null) && !keyColumnInfos.isEmpty();

    this._indexName   = indexName;
    // The caller's list is wrapped, not copied, so later changes the caller makes to it show
    // through here.
    this._columnInfos = Collections.unmodifiableList(keyColumnInfos);
    List<String> colNames = new ArrayList<String>(keyColumnInfos.size());
    for (KeyColumnInfo keyColInfo : keyColumnInfos) {
      colNames.add(keyColInfo.getColumnName());
    }
    this._columnNames      = Collections.unmodifiableList(colNames);
    this._description = description;
  }

  public String getIndexName() {
    return this._indexName;
  }

  public List<String> getColumnNames() {
    return this._columnNames;
  }

  public String getDescription() {
    return this._description;
  }

  /**
   * Builds a bracketed, comma-separated list in key order and appends DESC only to descending
   * columns, so key A ascending and key B descending give "(A, B DESC)".
   */
  public String getKeyColumnDisplayString() {
    StringBuilder sb = new StringBuilder();

    sb.append("(");

    boolean firstTime = true;
    for (KeyColumnInfo info : this._columnInfos) {
      if (firstTime) {
        firstTime = false;
      } else {
        sb.append(", ");
      }

      sb.append(info.getColumnName());

      if (info.isAscending() == false) {
        sb.append(" DESC");
      }
    }

    sb.append(")");

    return sb.toString();
  }

  public void writeJSONString(Writer out) throws IOException {
    List<Object> json = new ArrayList<Object>(3);

    json.add(this._indexName);
    // KeyColumnInfo implements JSONStreamAware, so json-simple writes each entry through its own
    // writeJSONString as a nested array.
    json.add(this._columnInfos);
    json.add(this._description);

    JSONValue.writeJSONString(json, out);
  }
}

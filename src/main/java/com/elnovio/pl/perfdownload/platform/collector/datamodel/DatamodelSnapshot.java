/*
 * Collects the tables of a datamodel, keyed by table name in a read-only CiHashMap. It serializes
 * them as a JSON array of DMTable arrays, which fromJSONObject parses back one table at a time.
 */
package com.elnovio.pl.perfdownload.platform.collector.datamodel;

import gw.util.CiHashMap;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

public final class DatamodelSnapshot implements JSONStreamAware {
  public static DatamodelSnapshot fromJSONObject(JSONArray json) {
    List<DMTable> tables = new ArrayList<DMTable>(json.size());

    for (Object jsonTable : json) {
      tables.add(DMTable.fromJSONObject((JSONArray) jsonTable));
    }

    return new DatamodelSnapshot(tables);
  }

  private final Map<String, DMTable> _tables;

  public DatamodelSnapshot(List<DMTable> tables) {
    Map<String, DMTable> map = new CiHashMap<String, DMTable>(tables.size());
    for (DMTable table : tables) {
      // A later table whose name maps to the same key replaces the earlier one.
      map.put(table.getTableName(), table);
    }

    this._tables = Collections.unmodifiableMap(map);
  }

  /**
   * Returns null when no table is stored under the given name.
   */
  public DMTable getTable(String tableName) {
    return this._tables.get(tableName);
  }

  private List<DMTable> getTables() {
    return new ArrayList<DMTable>(this._tables.values());
  }

  public void writeJSONString(Writer out) throws IOException {
    JSONValue.writeJSONString(getTables(), out);
  }
}

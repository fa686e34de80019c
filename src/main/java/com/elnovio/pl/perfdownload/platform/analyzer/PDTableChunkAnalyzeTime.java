package com.elnovio.pl.perfdownload.platform.analyzer;

import com.elnovio.pl.perfdownload.platform.collector.internal.IReiffiableJSONObject;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDChunkType;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A class to represent a table: a list of rows, each with a map of column names to values
 */
public class PDTableChunkAnalyzeTime extends PDChunkAnalyzeTime implements Iterable<RowData> {
  /**
   * A map from column number to column name, in the order of the columns
   */
  private final Map<Integer, String> _columnNames;
  /**
   * The data rows, kept as raw JSON arrays and only converted into RowData maps
   * when they are iterated.
   */
  private final List<JSONArray> _rows;

  /**
   * The first line is a JSON array of column names. Each later line is a JSON array of values for
   * one row, in column order.
   */
  PDTableChunkAnalyzeTime(String name, InputStream in) throws IOException, ParseException {
    super(name);
    JSONParser parser = new JSONParser();
    BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(in, "UTF-8"));
    String line = reader.readLine();
    // An empty entry yields a table with no columns and no rows.
    if (line == null) {
      // File was empty
      _columnNames = Collections.emptyMap();
      _rows = Collections.emptyList();
    } else {
      JSONArray names = (JSONArray) parser.parse(line);
      Map<Integer, String> map = new LinkedHashMap<>(names.size());
      for (int i = 0, namesSize = names.size(); i < namesSize; i++) {
        Object columnName = names.get(i);
        // Names are lowercased because RowData.getColumnValue lowercases its argument before
        // lookup, which makes lookups case-insensitive.
        map.put(i, ((String) columnName).toLowerCase());
      }
      _columnNames = Collections.unmodifiableMap(map);
      _rows = new LinkedList<>();
      while ((line = reader.readLine()) != null) {
        JSONArray data = (JSONArray) parser.parse(line);
        // Each row must have exactly one value per column, because values are matched to names by
        // position.
        assert data.size() == _columnNames.size();
        _rows.add(data);
      }
    }
  }

  public final PDChunkType getType() {
    return PDChunkType.TABLE;
  }

  public List<String> getColumnNames() {
    return new ArrayList<>(_columnNames.values());
  }

  public boolean isEmpty() {
    return _rows.isEmpty();
  }

  /**
   * Permit for-each style iteration, and many methods that work with iterators
   */
  @Override
  public Iterator<RowData> iterator() {
    return getRows();
  }

  public Iterator<RowData> getRows() {
    final Iterator<JSONArray> rows = _rows.iterator();

    return new Iterator<RowData>() {
      @Override
      public boolean hasNext() {
        return rows.hasNext();
      }

      @Override
      public RowData next() {
        // Each call builds a new map, so changes to it never reach the stored rows.
        JSONArray jsonArray = rows.next();
        Map<String, String> map = new LinkedHashMap<>(jsonArray.size());
        int i = 0;
        for (Object value : jsonArray) {
          // Values must be JSON strings or null; a number or nested value throws
          // ClassCastException.
          map.put(_columnNames.get(i), (String) value);
          i++;
        }
        return new RowData(getName(), map);
      }

      @Override
      public void remove() {
        throw new IllegalStateException("Cannot modify rows");
      }
    };
  }

  /**
   * @param clazz The class to use, which must have a static fromJSONObject(JSONArray) method
   * @param <J>   Generic type variable for the class
   * @return Iterator of top-level objects of type J
   */
  public <J extends IReiffiableJSONObject> Iterator<J> getRows(final Class<J> clazz) {
    final Iterator<JSONArray> rows = _rows.iterator();

    return new Iterator<J>() {
      @Override
      public boolean hasNext() {
        return rows.hasNext();
      }

      @Override
      public J next() {
        // The whole row array goes to clazz's fromJSONObject, so column names play no part here.
        return reiffy(clazz, rows.next());
      }

      @Override
      public void remove() {
        throw new IllegalStateException("Cannot modify rows");
      }
    };
  }
}

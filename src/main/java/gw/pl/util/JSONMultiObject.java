package gw.pl.util;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.Writer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A JSON object that may hold a key more than once, as Solr update messages and multi-valued fields
 * do. Every put is kept and written, in order; as a map it holds the last value put for each key.
 */
public class JSONMultiObject extends JSONObject {
  private final List<Map.Entry<Object, Object>> _entries = new ArrayList<Map.Entry<Object, Object>>();

  @Override
  public Object put(Object key, Object value) {
    _entries.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(key, value));
    return super.put(key, value);
  }

  /**
   * Every key and value put, in order, repeated keys included.
   */
  public List<Map.Entry<Object, Object>> getEntries() {
    return java.util.Collections.unmodifiableList(_entries);
  }

  @Override
  public String toJSONString() {
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<Object, Object> entry : _entries) {
      if (sb.length() > 1) {
        sb.append(',');
      }
      sb.append('"').append(JSONValue.escape(String.valueOf(entry.getKey()))).append("\":");
      sb.append(JSONValue.toJSONString(entry.getValue()));
    }
    return sb.append('}').toString();
  }

  @Override
  public void writeJSONString(Writer out) throws IOException {
    out.write(toJSONString());
  }

  @Override
  public String toString() {
    return toJSONString();
  }
}

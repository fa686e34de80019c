/*
 * Describes one table column by name, JDBC-style type and constraint kind, and converts it to and
 * from a three-element JSON array. writeJSONString emits the fields in a fixed order that
 * fromJSONObject reads back, so a column named ID of type BIGINT with no constraint becomes
 * ["ID","BIGINT","NONE"] and parses back to the same values.
 */
package com.elnovio.pl.perfdownload.platform.collector.datamodel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

public final class DMColumn implements JSONStreamAware {
  public static enum DMJdbcType {
    BIGINT, BIT, BLOB, BOOLEAN, CLOB, DECIMAL, DOUBLE, FLOAT, INTEGER, TIMESTAMP, VARCHAR, VARBINARY, SPATIAL_POINT, SPATIAL_POLYGON
  }

  public static enum RIConstraint {
    NONE, FOREIGN_KEY, TYPEKEY
  }

  /**
   * Reads the elements by position; an array with fewer than three elements throws
   * NoSuchElementException, and an unknown enum name throws IllegalArgumentException from valueOf.
   */
  public static DMColumn fromJSONObject(JSONArray json) {
    Iterator<?> iter = json.iterator();

    return new DMColumn( (String) iter.next(),
                         DMJdbcType.valueOf((String) iter.next()),
                         RIConstraint.valueOf((String) iter.next()));
  }

  private final String        _columnName;
  private final DMJdbcType    _type;
  private final RIConstraint  _constraintType;

  public DMColumn(String columnName, DMJdbcType type, RIConstraint constraintType) {
    // These null checks run only when assertions are enabled.
    assert columnName != null;
    assert type != null;
    assert constraintType != null;

    this._columnName     = columnName;
    this._type           = type;
    this._constraintType = constraintType;
  }

  public String getColumnName() {
    return this._columnName;
  }

  public DMJdbcType getType() {
    return this._type;
  }

  public RIConstraint getConstraintType() {
    return this._constraintType;
  }

  public void writeJSONString(Writer out) throws IOException {
    List<String> json = new ArrayList<String>(3);

    json.add(this._columnName);
    json.add(this._type.toString());
    json.add(this._constraintType.toString());

    JSONValue.writeJSONString(json, out);
  }
}

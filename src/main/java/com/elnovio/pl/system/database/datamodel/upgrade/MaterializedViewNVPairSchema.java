package com.elnovio.pl.system.database.datamodel.upgrade;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one materialized view information table, as attribute names (the columns) and one
 * list of values per row, in the same order as the names.
 */
public class MaterializedViewNVPairSchema {

  private final String _name;
  private List<String> _attributeNames = new ArrayList<String>();
  private final List<List<Object>> _attributeValues = new ArrayList<List<Object>>();

  public MaterializedViewNVPairSchema(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public List<String> getAttributeNames() {
    return _attributeNames;
  }

  public void setAttributeNames(List<String> attributeNames) {
    _attributeNames = attributeNames;
  }

  public List<List<Object>> getAttributeValues() {
    return _attributeValues;
  }

  public void addAttributeValues(List<Object> values) {
    _attributeValues.add(values);
  }
}

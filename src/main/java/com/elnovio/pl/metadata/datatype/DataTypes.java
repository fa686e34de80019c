/*
 * Collects the DataTypeCustomization children of a DataTypes element in a case-insensitive map
 * keyed by name. A later child with the same name in any letter case replaces the earlier one.
 */
package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.xml.parser.ParentNode;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.parser2.BaseAbstractNode;

import java.util.Map;

public class DataTypes extends BaseAbstractNode implements ParentNode {
  private Map<String, DataTypeCustomization> _dataTypeMap = new CaseInsensitiveHashMap<String, DataTypeCustomization>();

  public DataTypes() {

  }

  public void addChild(Object obj) {
    if (obj instanceof DataTypeCustomization){
      DataTypeCustomization dtc = (DataTypeCustomization) obj;
      _dataTypeMap.put(dtc.getName(), dtc);
    } else {
      // Any other child type rejects the element.
      throw new IllegalArgumentException("Only DataTypeCustomization elements can be children of the DataTypes element");
    }
  }

  /**
   * Entries from the extension override same-named entries here, ignoring letter case.
   */
  void mergeExtensions(DataTypes extensions) {
    _dataTypeMap.putAll(extensions._dataTypeMap);
  }

  DataTypeCustomization getDataTypeCustomization(String typeName) {
    return _dataTypeMap.get(typeName);
  }
}

package gw.plugin.lookup;

import gw.lang.PublishInGosu;

import typekey.LookupColumnDataType;

/**
 * Describes one attribute of a lookup table: its name and the type of its values.
 */
@PublishInGosu
public class LookupMetaColumn {
  private final String _name;
  private final LookupColumnDataType _dataType;

  public LookupMetaColumn(String name, LookupColumnDataType dataType) {
    _name = name;
    _dataType = dataType;
  }

  public String getName() {
    return _name;
  }

  public LookupColumnDataType getDataType() {
    return _dataType;
  }
}

package com.elnovio.pl.persistence.metadata.impl;

/**
 * One property of a constant map: its name, value and whether it may be null.
 */
public class PropertyDataImpl extends WritableMetadataObject {
  private String _name;
  private String _value;
  private boolean _nullable;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    _value = value;
  }

  public boolean isNullable() {
    return _nullable;
  }

  public void setNullable(boolean nullable) {
    _nullable = nullable;
  }
}

/*
 * Name/value pair implementing FieldTypeParameterData; both strings are set once in the
 * constructor, are not checked for null, and have no setters.
 */
package com.elnovio.pl.persistence.metadata.impl.datatype;

import com.elnovio.pl.persistence.metadata.datatype.FieldTypeParameterData;

public class FieldTypeParameterDataImpl implements FieldTypeParameterData {
  private String _name;
  private String _value;

  public FieldTypeParameterDataImpl(String name, String value) {
    _name = name;
    _value = value;
  }

  public String getName() {
    return _name;
  }

  public String getValue() {
    return _value;
  }
}

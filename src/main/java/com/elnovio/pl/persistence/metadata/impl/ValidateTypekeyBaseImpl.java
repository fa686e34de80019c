/*
 * Common state for typekey validations: the name of the column to check and the set of typecodes
 * it is checked against.
 */
package com.elnovio.pl.persistence.metadata.impl;

public abstract class ValidateTypekeyBaseImpl extends WritableMetadataObject {
  private TypecodesDataImpl _typecodes;
  private String _columnName;

  public TypecodesDataImpl getTypecodes() {
    return _typecodes;
  }

  public void setTypecodes(TypecodesDataImpl typecodes) {
    _typecodes = typecodes;
  }

  public void setColumnName(String columnName) {
    _columnName = columnName;
  }

  public String getColumnName() {
    return _columnName;
  }
}

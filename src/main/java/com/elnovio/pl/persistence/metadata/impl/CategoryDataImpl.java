/*
 * A category entry that pairs a code with a typelist name, both held as plain strings that start
 * null.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class CategoryDataImpl extends WritableMetadataObject {

  private String _code;
  private String _typelistName;

  public String getCode() {
    return _code;
  }

  public void setCode(String code) {
    this._code = code;
  }

  public String getTypelistName() {
    return _typelistName;
  }

  public void setTypelistName(String typelist) {
    this._typelistName = typelist;
  }
}

/*
 * Holds one settable field name, which stays null until setFieldName is called.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class InternalFieldDataImpl extends WritableMetadataObject {

  private String _fieldName;

  public String getFieldName() {
    return _fieldName;
  }

  public void setFieldName(String fieldName) {
    _fieldName = fieldName;
  }

}

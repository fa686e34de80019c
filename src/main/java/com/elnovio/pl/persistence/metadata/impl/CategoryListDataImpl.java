/*
 * Category list metadata that records only a typelist name, as a plain string that starts null.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class CategoryListDataImpl extends WritableMetadataObject {

  private String _typelistName;

  public String getTypelistName() {
    return _typelistName;
  }

  public void setTypelistName(String typelist) {
    this._typelistName = typelist;
  }

}

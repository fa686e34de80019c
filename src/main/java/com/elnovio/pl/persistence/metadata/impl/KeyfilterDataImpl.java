/*
 * Holds one key filter's path to its filter field, which stays null until setPathToFilterField is
 * called.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class KeyfilterDataImpl extends WritableMetadataObject {

  private String _pathToFilterField;

  public String getPathToFilterField() {
    return _pathToFilterField;
  }

  public void setPathToFilterField(String name) {
    _pathToFilterField = name;
  }
}

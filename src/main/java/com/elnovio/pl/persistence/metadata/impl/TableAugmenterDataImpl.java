package com.elnovio.pl.persistence.metadata.impl;

/**
 * MetadataObject naming a derived class that defines customizations to an entity
 * table.
 */
public class TableAugmenterDataImpl extends WritableMetadataObject {
  /**
   * Only the class name is held; nothing here loads or checks the class.
   */
  private String _augmenterClassName;

  public String getAugmenterClassName() {
    return _augmenterClassName;
  }

  public void setAugmenterClassName(String augmenterClassName) {
    _augmenterClassName = augmenterClassName;
  }

}

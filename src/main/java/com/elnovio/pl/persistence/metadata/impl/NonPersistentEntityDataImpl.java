/*
 * Holds metadata for an entity kind that adds two flags (exportable, extendable) and two names
 * (subpackage, typelist table name) to the delegate-containing base. Each value is stored and read
 * back through its own accessor with no checks. The flags start false and the names start null
 * until set.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class NonPersistentEntityDataImpl extends DelegateContainingEntityDataImpl {

  private boolean _extendable;
  private boolean _exportable;
  private String _subpackage;
  private String _typelistTableName;

  public NonPersistentEntityDataImpl(WritableMetadataService metadataService) {
    super(metadataService);
  }

  @Override
  public EntityTypeEnum getEntityType() {
    // The entity type is a fixed constant and does not depend on any attribute set on this object.
    return EntityTypeEnum.versionable;
  }

  // attributes
  @Override
  public boolean isExportable() {
    return _exportable;
  }

  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  @Override
  public boolean isExtendable() {
    return _extendable;
  }

  public void setExtendable(boolean extendable) {
    _extendable = extendable;
  }

  public String getSubpackage() {
    return _subpackage;
  }

  public void setSubpackage(String subpackage) {
    _subpackage = subpackage;
  }

  public String getTypelistTableName() {
    return _typelistTableName;
  }

  public void setTypelistTableName(String typelistTableName) {
    _typelistTableName = typelistTableName;
  }


}

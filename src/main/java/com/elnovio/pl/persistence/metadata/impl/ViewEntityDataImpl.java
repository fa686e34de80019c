/*
 * Describes a view entity that is never persistent and always reports the keyable entity type, and
 * whose columns resolve against a primary entity known only by name. The name is turned into an
 * entity through the metadata service on each getPrimaryType call, so the primary entity may be
 * registered after the name is set. The rest of the state is flags and names that the setters
 * store and the getters return unchanged.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.ViewEntityData;

/**
 * An entity that is defined as a view of a primary entity (specified by
 * {@link ViewEntityDataImpl#getPrimaryType()}).
 */
public class ViewEntityDataImpl extends BaseEntityDataImpl implements ViewEntityData {

  private boolean _showRetiredBeans;
  private String _primaryEntityName;
  private boolean _exportable;
  private boolean _extendable;
  private String _subpackage;
  private String _typelistTableName;

  public ViewEntityDataImpl(WritableMetadataService metadataService) {
    super(metadataService);
  }

  @Override
  public EntityTypeEnum getEntityType() {
    return EntityTypeEnum.keyable;
  }

  @Override
  public boolean isShowRetiredBeans() {
    return _showRetiredBeans;
  }

  @Override
  public boolean isPersistent() {
    return false;
  }

  /**
   * Returns null when no primary name is set; otherwise returns the metadata service's result for
   * that name, looked up again on every call.
   */
  @Override
  public EntityData getPrimaryType() {
    EntityData retVal = null;
    if (_primaryEntityName != null) {
      retVal = _metadataService.getEntity(_primaryEntityName);
    }
    return retVal;
  }

  public void setShowRetiredBeans(boolean showRetiredBeans) {
    _showRetiredBeans = showRetiredBeans;
  }

  public void setPrimaryEntityName(String primaryEntityName) {
    _primaryEntityName = primaryEntityName;
  }

  public String getPrimaryEntityName() {
    return _primaryEntityName;
  }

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

  /**
   * Writes the supertype name field inherited from the base entity class.
   */
  public void setSupertypeName(String supertypeName) {
    _supertypeName = supertypeName;
  }
}

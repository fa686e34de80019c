/*
 * Base for association maps that holds an optional custom accessor and a property prefix. Both are
 * plain strings that start null and are set without checks.
 */
package com.elnovio.pl.persistence.metadata.impl;

public abstract class AssociationMapDataImpl extends WritableMetadataObject {

  private String _customAccessor;
  private String _propertyPrefix;

  public String getCustomAccessor() {
    return _customAccessor;
  }

  public void setCustomAccessor(String customAccessor) {
    this._customAccessor = customAccessor;
  }

  public String getPropertyPrefix() {
    return _propertyPrefix;
  }

  public void setPropertyPrefix(String propertyPrefix) {
    this._propertyPrefix = propertyPrefix;
  }
}

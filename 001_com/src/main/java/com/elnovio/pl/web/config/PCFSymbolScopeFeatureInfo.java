package com.elnovio.pl.web.config;

import gw.lang.GosuShop;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.lang.tidb.ICustomIndexableFeatureInfo;
import gw.lang.tidb.IFeatureInfoId;

/**
 * Simple feature info which wraps an ID but nothing else.  Used to define symbol scopes in PCF files.
 */
class PCFSymbolScopeFeatureInfo implements IFeatureInfo, ICustomIndexableFeatureInfo {
  /**
   * The only state; it is set once in the constructor and never changes.
   */
  private final IFeatureInfoId _backingFeatureInfoID;

  /**
   * Construct new feature info with given feature ID string.
   */
  public PCFSymbolScopeFeatureInfo(String featureId) {
    _backingFeatureInfoID = GosuShop.getFeatureInfoRecordFactory().createID(IFeatureInfoId.FeatureType.TYPEREF, featureId );
  }

  /**
   * @return the <code>IFeatureInfoId</code> created in this class's constructor.
   */
  public IFeatureInfoId getBackingFeatureInfoID() {
    return _backingFeatureInfoID;
  }

  /**
   * Only the backing ID is meaningful. Every other IFeatureInfo accessor throws, so callers may
   * use this object only to read its ID.
   */
  public IFeatureInfo getContainer() {
    throw new UnsupportedOperationException();
  }

  public IType getOwnersType() {
    throw new UnsupportedOperationException();
  }

  public String getName() {
    throw new UnsupportedOperationException();
  }

  public String getDisplayName() {
    throw new UnsupportedOperationException();
  }

  public String getDescription() {
    throw new UnsupportedOperationException();
  }
}

/*
 * Declares the internal view of UpgradeDatamodelInfo, which is also a MetadataVersionProvider.
 * Five version numbers appear here: application major and minor, extensions, and platform major
 * and minor. Each has two getters, one ending in Vers and one in Version, and there is also a
 * version string.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the UpgradeDatamodelInfo entity, reached through UpgradeDatamodelInfoInternalAccess.
 */
public interface UpgradeDatamodelInfoInternal extends BeanInternal, Editable, com.elnovio.commons.metadata.internal.version.MetadataVersionProvider {
  int getApplicationMajorVers();
  int getApplicationMajorVersion();
  int getApplicationMinorVers();
  int getApplicationMinorVersion();
  int getExtensionsVers();
  int getExtensionsVersion();
  int getPlatformMajorVers();
  int getPlatformMajorVersion();
  int getPlatformMinorVers();
  int getPlatformMinorVersion();
  String getVersionString();
  /**
   * Setters exist only for the Vers-suffixed names; the Version-suffixed getters have no setter
   * here.
   */
  void setApplicationMajorVers(int value);
  void setApplicationMinorVers(int value);
  void setExtensionsVers(int value);
  void setPlatformMajorVers(int value);
  void setPlatformMinorVers(int value);
}

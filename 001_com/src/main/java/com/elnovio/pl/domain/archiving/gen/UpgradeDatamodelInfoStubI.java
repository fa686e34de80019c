/*
 * Declares the UpgradeDatamodelInfo entity type and caches property info for its application,
 * platform and extensions version columns, its LoadCommandID and its ID. It also declares the
 * accessors the stub class implements.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeDatamodelInfo")
public interface UpgradeDatamodelInfoStubI extends KeyableBean {
  /**
   * Every property cache below resolves against this type reference.
   */
  EntityIntrinsicTypeReference<UpgradeDatamodelInfo> TYPE =
      new EntityIntrinsicTypeReference<UpgradeDatamodelInfo>(
          "entity.UpgradeDatamodelInfo"
        );
  ColumnPropertyInfoCache APPLICATIONMAJORVERS_PROP =
      new ColumnPropertyInfoCache(
          UpgradeDatamodelInfoStubI.TYPE,
          "ApplicationMajorVers"
        );
  ColumnPropertyInfoCache APPLICATIONMINORVERS_PROP =
      new ColumnPropertyInfoCache(
          UpgradeDatamodelInfoStubI.TYPE,
          "ApplicationMinorVers"
        );
  ColumnPropertyInfoCache EXTENSIONSVERS_PROP =
      new ColumnPropertyInfoCache(
          UpgradeDatamodelInfoStubI.TYPE,
          "ExtensionsVers"
        );
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(
      UpgradeDatamodelInfoStubI.TYPE,
      "ID"
    );
  /**
   * Unlike the version columns, this one has only a getter declared here.
   */
  ColumnPropertyInfoCache LOADCOMMANDID_PROP =
      new ColumnPropertyInfoCache(
          UpgradeDatamodelInfoStubI.TYPE,
          "LoadCommandID"
        );
  ColumnPropertyInfoCache PLATFORMMAJORVERS_PROP =
      new ColumnPropertyInfoCache(
          UpgradeDatamodelInfoStubI.TYPE,
          "PlatformMajorVers"
        );
  ColumnPropertyInfoCache PLATFORMMINORVERS_PROP =
      new ColumnPropertyInfoCache(
          UpgradeDatamodelInfoStubI.TYPE,
          "PlatformMinorVers"
        );

  Integer getApplicationMajorVers();

  void setApplicationMajorVers(java.lang.Integer value);

  Integer getApplicationMinorVers();

  void setApplicationMinorVers(java.lang.Integer value);

  Integer getExtensionsVers();

  void setExtensionsVers(java.lang.Integer value);

  /**
   * No matching setter is declared in this interface; the stub class adds one.
   */
  Integer getLoadCommandID();

  Integer getPlatformMajorVers();

  void setPlatformMajorVers(java.lang.Integer value);

  Integer getPlatformMinorVers();

  void setPlatformMinorVers(java.lang.Integer value);
}

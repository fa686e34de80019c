package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeDatamodelInfo entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeDatamodelInfo extends Editable {
  EntityTypeReference<UpgradeDatamodelInfo> TYPE = new EntityIntrinsicTypeReference<UpgradeDatamodelInfo>("entity.UpgradeDatamodelInfo");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLICATIONMAJORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ApplicationMajorVers");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLICATIONMINORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ApplicationMinorVers");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTENSIONSVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExtensionsVers");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMAJORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMajorVers");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMINORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMinorVers");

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

  void setApplicationMajorVers(int value);

  void setApplicationMinorVers(int value);

  void setExtensionsVers(int value);

  void setPlatformMajorVers(int value);

  void setPlatformMinorVers(int value);
}

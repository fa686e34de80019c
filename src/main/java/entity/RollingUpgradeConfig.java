/*
 * Declares a read-only view of a stored configuration: a Blob, a string named Configfp and a
 * Boolean named Source. Each has a column reference for metadata lookups and a getter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RollingUpgradeConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RollingUpgradeConfig extends Editable {
  EntityTypeReference<RollingUpgradeConfig> TYPE = new EntityIntrinsicTypeReference<RollingUpgradeConfig>("entity.RollingUpgradeConfig");
  /**
   * Built from TYPE, which is declared first; interface fields initialize in textual order, so
   * TYPE is set before these references.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONFIGFP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Configfp");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONFIG_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Config");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Source");

  gw.lang.Blob getConfig();

  String getConfigfp();

  Boolean getSource();
}

/*
 * Declares an upgrade storage-set entity as an interface. It provides a type reference, one
 * property reference for each of five stored properties, and their getters. It extends both
 * KeyableBean and UpgradeDBStorageSetPublicMethods, so any implementation also carries their
 * methods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeDBStorageSet entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeDBStorageSet extends KeyableBean, com.elnovio.pl.domain.upgrader.UpgradeDBStorageSetPublicMethods {
  /**
   * Interface fields are implicitly public static final. TYPE comes first because each property
   * reference below is built from it.
   */
  EntityTypeReference<UpgradeDBStorageSet> TYPE = new EntityIntrinsicTypeReference<UpgradeDBStorageSet>("entity.UpgradeDBStorageSet");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AFTERUPGRADE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AfterUpgrade");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TIMETAKEN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TimeTaken");
  /**
   * Built as a typekey property, not a plain column; getUpgradeDBStorageSetType returns the
   * matching typekey value.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> UPGRADEDBSTORAGESETTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "UpgradeDBStorageSetType");
  /**
   * Link property whose getter returns the linked UpgradeInstance entity.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPGRADEINSTANCE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeInstance");

  String getName();

  UpgradeInstance getUpgradeInstance();

  /**
   * Boxed types are used here and in getTimeTaken.
   */
  Boolean getAfterUpgrade();

  Integer getTimeTaken();

  typekey.UpgradeDBStorageSetType getUpgradeDBStorageSetType();
}

/*
 * Declares the UpgradeSchemaVersion entity contract: a Name string and an Integer version, each
 * reached through a descriptor tied to TYPE. It extends Bean rather than KeyableBean, and unlike
 * its sibling entities it declares no ID property.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.upgrader.UpgradeSchemaVersion;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeSchemaVersion")
public interface UpgradeSchemaVersionStubI extends Bean
{
  public static final EntityIntrinsicTypeReference<UpgradeSchemaVersion> TYPE = new EntityIntrinsicTypeReference<UpgradeSchemaVersion>("entity.UpgradeSchemaVersion");
  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  public static final ColumnPropertyInfoCache UPGRADESCHEMAVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "UpgradeSchemaVersion");


  public abstract String getName();

  public abstract void setName(String name);

  /**
   * The version is an Integer wrapper, so callers that unbox it must allow for null.
   */
  public abstract Integer getUpgradeSchemaVersion();

  public abstract void setUpgradeSchemaVersion(Integer upgradeSchemaVersion);
}

/*
 * Declares entity.EncryptedColumnRegistryEntry with two string properties, TableName and
 * ColumnName, each reached through a cache built from TYPE. It extends Bean rather than
 * KeyableBean and declares no ID_PROP, which sets it apart from the other entities in this
 * package.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;

import gw.entity.EntityName;

/**
 * Internal entity used to track columns that contain encrypted data.
 */
@EntityName(name = "entity.EncryptedColumnRegistryEntry")
public interface EncryptedColumnRegistryEntryStubI extends com.elnovio.commons.entity.Bean {
  /**
   * Must stay above the two caches, which are constructed from it.
   */
  public static final EntityIntrinsicTypeReference<EncryptedColumnRegistryEntry> TYPE = new EntityIntrinsicTypeReference<EncryptedColumnRegistryEntry>("entity.EncryptedColumnRegistryEntry");

  public static final ColumnPropertyInfoCache COLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ColumnName");

  public static final ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");

  public String getColumnName();

  public void setColumnName(String ColumnName);

  public String getTableName();

  public void setTableName(String TableName);
}

/*
 * Declares a result entity for an upgrade storage set as an interface. Each record links to one
 * UpgradeDBStorageSet and holds a String Value plus Integer RowOrder and ColumnOrder, all read
 * through getters.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeDBStorageSetResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeDBStorageSetResult extends KeyableBean {
  /**
   * Built first because the four property references below take it as their type.
   */
  EntityTypeReference<UpgradeDBStorageSetResult> TYPE = new EntityIntrinsicTypeReference<UpgradeDBStorageSetResult>("entity.UpgradeDBStorageSetResult");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnOrder");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROWORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RowOrder");
  /**
   * Link property: getUpgradeDBStorageSet returns the linked set entity.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPGRADEDBSTORAGESET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeDBStorageSet");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Value");

  Integer getRowOrder();

  /**
   * The value is exposed only as a String, whatever the column it belongs to holds.
   */
  String getValue();

  UpgradeDBStorageSet getUpgradeDBStorageSet();

  /**
   * Same property name, ColumnOrder, as on UpgradeDBStorageSetColumn, but declared here against
   * this entity's TYPE.
   */
  Integer getColumnOrder();
}

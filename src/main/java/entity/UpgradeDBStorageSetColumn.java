/*
 * Declares a column entity for an upgrade storage set as an interface. It has a type reference,
 * six property references and getters. Each column links to its UpgradeDBStorageSet and carries a
 * name, a class string, an Integer order and two boolean flags.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeDBStorageSetColumn entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeDBStorageSetColumn extends KeyableBean {
  /**
   * Must stay above the property references, which are built from TYPE in declaration order.
   */
  EntityTypeReference<UpgradeDBStorageSetColumn> TYPE = new EntityIntrinsicTypeReference<UpgradeDBStorageSetColumn>("entity.UpgradeDBStorageSetColumn");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnOrder");
  /**
   * Link property: getUpgradeDBStorageSet returns the owning set entity, not a key.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPGRADEDBSTORAGESET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeDBStorageSet");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNCLASS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnClass");
  /**
   * KeyColumn and CompareColumn are read through is-getters that return primitive boolean.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> KEYCOLUMN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "KeyColumn");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COMPARECOLUMN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompareColumn");

  String getColumnName();

  /**
   * Returns a boxed Integer, unlike the primitive boolean flags below.
   */
  Integer getColumnOrder();

  boolean isCompareColumn();

  boolean isKeyColumn();

  UpgradeDBStorageSet getUpgradeDBStorageSet();

  /**
   * Returns the column class as a String, not as a Class object.
   */
  String getColumnClass();
}

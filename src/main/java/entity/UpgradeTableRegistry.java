/*
 * Declares the typed interface for a keyable entity that records a table name per
 * `UpgradeInstance`, plus ID names from before and after the upgrade. It is reached from an
 * instance through `getUpgradeTableRegistries`.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeTableRegistry entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeTableRegistry extends KeyableBean {
  EntityTypeReference<UpgradeTableRegistry> TYPE = new EntityIntrinsicTypeReference<UpgradeTableRegistry>("entity.UpgradeTableRegistry");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  /**
   * A link property, so `getUpgradeInstance` returns the owning bean.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPGRADEINSTANCE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeInstance");

  /**
   * The before and after ID-name getters have no property constants here.
   */
  String getIDNameAfterUpgrade();

  String getIDNameBeforeUpgrade();

  String getTableName();

  UpgradeInstance getUpgradeInstance();
}

/*
 * Declares the typed interface for a keyable entity that records one table's row counts before and
 * after an upgrade. It names the table and links to its owning `UpgradeInstance`, which lists
 * these records through `getUpgradeRowCounts`.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeRowCount entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeRowCount extends KeyableBean {
  EntityTypeReference<UpgradeRowCount> TYPE = new EntityIntrinsicTypeReference<UpgradeRowCount>("entity.UpgradeRowCount");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * The three count columns are all boxed `Integer`, so any of them can be null.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROWCOUNTAFTERUPGRADE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RowCountAfterUpgrade");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROWCOUNTBEFOREUPGRADE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RowCountBeforeUpgrade");
  /**
   * Stored as its own column, not computed here from the before and after counts.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROWCOUNTCHANGE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RowCountChange");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  /**
   * A link property, so `getUpgradeInstance` returns the owning bean rather than a key.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPGRADEINSTANCE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeInstance");

  Integer getRowCountAfterUpgrade();

  Integer getRowCountBeforeUpgrade();

  Integer getRowCountChange();

  String getTableName();

  UpgradeInstance getUpgradeInstance();
}

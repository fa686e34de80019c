/*
 * Declares the UpgradeRowCount entity contract: a table name, the row counts before and after the
 * upgrade, a change value, and a link to an UpgradeInstance. The constants are property
 * descriptors tied to TYPE by name, and UpgradeRowCountStub hands them to its proxy helpers. The
 * interface extends only KeyableBean, not TimedUpgraderObject, so it has no start, end or duration
 * properties.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradeRowCount;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeRowCount")
public interface UpgradeRowCountStubI extends KeyableBean
{
  /**
   * TYPE is declared before the descriptors because each of their initializers reads it.
   */
  public static final EntityIntrinsicTypeReference<UpgradeRowCount> TYPE = new EntityIntrinsicTypeReference<UpgradeRowCount>("entity.UpgradeRowCount");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache ROWCOUNTAFTERUPGRADE_PROP = new ColumnPropertyInfoCache(TYPE, "RowCountAfterUpgrade");
  public static final ColumnPropertyInfoCache ROWCOUNTBEFOREUPGRADE_PROP = new ColumnPropertyInfoCache(TYPE, "RowCountBeforeUpgrade");
  public static final ColumnPropertyInfoCache ROWCOUNTCHANGE_PROP = new ColumnPropertyInfoCache(TYPE, "RowCountChange");
  public static final ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");
  public static final LinkPropertyInfoCache UPGRADEINSTANCE_PROP = new LinkPropertyInfoCache(TYPE, "UpgradeInstance");


  public abstract Integer getRowCountAfterUpgrade();

  public abstract void setRowCountAfterUpgrade(Integer rowCountAfterUpgrade);

  public abstract Integer getRowCountBeforeUpgrade();

  public abstract void setRowCountBeforeUpgrade(Integer rowCountBeforeUpgrade);

  /**
   * This is exposed as its own property, and the interface ties it to neither of the other two
   * counts.
   */
  public abstract Integer getRowCountChange();

  public abstract void setRowCountChange(Integer rowCountChange);

  public abstract String getTableName();

  public abstract void setTableName(String tableName);

  /**
   * Returns the key of the linked UpgradeInstance. getUpgradeInstance gives the bean for the same
   * link.
   */
  public abstract Key getUpgradeInstanceID();

  public abstract UpgradeInstance getUpgradeInstance();

  public abstract void setUpgradeInstance(UpgradeInstance upgradeInstance);
}

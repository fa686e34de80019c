/*
 * Declares the contract for the entity named "entity.UpgradeTableRegistry", a keyable bean that
 * records a table name, the ID names before and after upgrade, and a link to its UpgradeInstance.
 * TYPE names the entity, and each *_PROP constant pairs it with one property so that implementing
 * classes can read and write fields through these shared handles.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradeTableRegistry;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeTableRegistry")
public interface UpgradeTableRegistryStubI extends KeyableBean {
  /**
   * Built before the handles below, since each of them takes TYPE as its first argument.
   */
  public EntityIntrinsicTypeReference<UpgradeTableRegistry> TYPE = new EntityIntrinsicTypeReference<UpgradeTableRegistry>("entity.UpgradeTableRegistry");

  public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public ColumnPropertyInfoCache IDNAMEAFTERUPGRADE_PROP = new ColumnPropertyInfoCache(TYPE, "IDNameAfterUpgrade");
  public ColumnPropertyInfoCache IDNAMEBEFOREUPGRADE_PROP = new ColumnPropertyInfoCache(TYPE, "IDNameBeforeUpgrade");
  public ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");
  /**
   * A link handle rather than a column handle, because this property refers to another entity.
   */
  public LinkPropertyInfoCache UPGRADEINSTANCE_PROP = new LinkPropertyInfoCache(TYPE, "UpgradeInstance");

  String getIDNameAfterUpgrade();

  void setIDNameAfterUpgrade(String value);

  String getIDNameBeforeUpgrade();

  void setIDNameBeforeUpgrade(String value);

  String getTableName();

  void setTableName(String value);

  /**
   * Gives the stored key of the link; unlike UpgradeVTDBMSDumpStubI, no setter for the key is
   * declared.
   */
  Key getUpgradeInstanceID();

  UpgradeInstance getUpgradeInstance();

  void setUpgradeInstance(UpgradeInstance value);

}

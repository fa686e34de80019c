/*
 * Declares the contract for the entity named "entity.UpgradeVTDBMSDump", a keyable bean with
 * timing accessors from TimedUpgraderObject, a Contents column and a link to its
 * UpgradeVersionTrigger. TYPE names the entity, and each *_PROP constant pairs it with one
 * property name for use by implementing classes.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeVTDBMSDump;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeVTDBMSDump")
public interface UpgradeVTDBMSDumpStubI extends KeyableBean,TimedUpgraderObject {
  public EntityIntrinsicTypeReference<UpgradeVTDBMSDump> TYPE = new EntityIntrinsicTypeReference<UpgradeVTDBMSDump>("entity.UpgradeVTDBMSDump");

  public ColumnPropertyInfoCache CONTENTS_PROP = new ColumnPropertyInfoCache(TYPE, "Contents");
  /**
   * The timing handles live here while the accessors that use them are inherited from
   * TimedUpgraderObject.
   */
  public ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");
  public ColumnPropertyInfoCache EXECDURATION_PROP = new ColumnPropertyInfoCache(TYPE, "ExecDuration");
  public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * A link handle, since this property refers to an UpgradeVersionTrigger entity.
   */
  public LinkPropertyInfoCache UPGRADEVERSIONTRIGGER_PROP = new LinkPropertyInfoCache(TYPE, "UpgradeVersionTrigger");

  String getContents();

  void setContents(String value);

  Key getUpgradeVersionTriggerID();

  /**
   * Of the link accessors in these interfaces, this is the only one that sets by key, so a dump
   * can be tied to a trigger by its Key alone.
   */
  void setUpgradeVersionTriggerID(Key value);

  UpgradeVersionTrigger getUpgradeVersionTrigger();

  void setUpgradeVersionTrigger(UpgradeVersionTrigger value);

}

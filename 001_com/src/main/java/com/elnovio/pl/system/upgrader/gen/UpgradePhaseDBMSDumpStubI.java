/*
 * Declares the property contract for the UpgradePhaseDBMSDump entity: a text Contents column, a
 * link to its owning UpgradePhase, and the start, end and duration timing it inherits from
 * TimedUpgraderObject. Each constant pairs the TYPE reference with a property name string.
 * Implementing classes pass these descriptors to their field accessors, so each name must match
 * the entity's declared property exactly.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradePhaseDBMSDump;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradePhaseDBMSDump")
public interface UpgradePhaseDBMSDumpStubI extends KeyableBean, TimedUpgraderObject
{
  /**
   * TYPE must stay declared above the descriptors, because each of their initializers reads it.
   */
  public static final EntityIntrinsicTypeReference<UpgradePhaseDBMSDump> TYPE = new EntityIntrinsicTypeReference<UpgradePhaseDBMSDump>("entity.UpgradePhaseDBMSDump");
  public static final ColumnPropertyInfoCache CONTENTS_PROP = new ColumnPropertyInfoCache(TYPE, "Contents");
  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final ColumnPropertyInfoCache EXECDURATION_PROP = new ColumnPropertyInfoCache(TYPE, "ExecDuration");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final LinkPropertyInfoCache UPGRADEPHASE_PROP = new LinkPropertyInfoCache(TYPE, "UpgradePhase");


  public abstract String getContents();

  public abstract void setContents(String contents);

  /**
   * The UpgradePhase link is exposed twice: this returns its key, and getUpgradePhase returns the
   * UpgradePhase bean itself.
   */
  public abstract Key getUpgradePhaseID();

  public abstract void setUpgradePhaseID(Key upgradePhaseID);

  public abstract UpgradePhase getUpgradePhase();

  public abstract void setUpgradePhase(UpgradePhase upgradePhase);
}

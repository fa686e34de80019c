/*
 * Entity contract for an upgrade version trigger. It exposes a type reference, property-info
 * caches built from that reference, and accessors for the trigger's flags, texts, phase link and
 * statement array. The cache kinds line up with the accessor kinds: column caches go with scalar
 * properties, the link cache with the phase reference, and the array cache with the statement
 * list.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;

import gw.entity.EntityName;

/**
 * Class containing entity methods for Upgrade Version Triggers
 */
@EntityName(name = "entity.UpgradeVersionTrigger")
public interface UpgradeVersionTriggerStubI
        extends KeyableBean, TimedUpgraderObject
{

  /**
   * TYPE must stay above every cache below. Static fields initialize in textual order and each
   * cache is built from TYPE, so a cache declared earlier would receive null.
   */
  public static final EntityIntrinsicTypeReference<UpgradeVersionTrigger> TYPE = new EntityIntrinsicTypeReference<UpgradeVersionTrigger>(
      "entity.UpgradeVersionTrigger");

  public static final ColumnPropertyInfoCache APPLICABLE_PROP = new ColumnPropertyInfoCache(TYPE, "Applicable");

  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");

  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");

  public static final ColumnPropertyInfoCache EXECDURATION_PROP = new ColumnPropertyInfoCache(TYPE, "ExecDuration");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  public static final ColumnPropertyInfoCache POSTUPGRADE_PROP = new ColumnPropertyInfoCache(TYPE, "PostUpgrade");

  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");

  /**
   * Link kind, paired with the phase key getter and the phase entity getter and setter.
   */
  public static final LinkPropertyInfoCache UPGRADEPHASE_PROP = new LinkPropertyInfoCache(TYPE, "UpgradePhase");

  /**
   * Array kind, paired with the statement array getter and its add and remove methods.
   */
  public static final ArrayPropertyInfoCache UPGRADEVTSTATEMENTS_PROP = new ArrayPropertyInfoCache(TYPE, "UpgradeVTStatements");

  /**
   * The result is a boxed Boolean, so callers must handle null before using it as a condition.
   */
  public Boolean isApplicable();

  public void setApplicable(Boolean value);

  public String getDescription();

  public void setDescription(String value);

  public String getName();

  public void setName(String value);

  public Boolean isPostUpgrade();

  public void setPostUpgrade(Boolean value);

  /**
   * Gives the key of the linked phase, next to getUpgradePhase, which returns the entity.
   */
  public Key getUpgradePhaseID();

  public UpgradePhase getUpgradePhase();

  public void setUpgradePhase(UpgradePhase value);

  public UpgradeVTStatement[] getUpgradeVTStatements();

  public void addToUpgradeVTStatements(UpgradeVTStatement element);

  /**
   * Removal works either by element key or by the element itself.
   */
  public void removeFromUpgradeVTStatements(Key elementID);

  public void removeFromUpgradeVTStatements(UpgradeVTStatement element);

}
